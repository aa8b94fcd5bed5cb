/*
 * Dismiss listener for the status dialog; onDismiss is empty, so dismissing triggers no extra
 * work.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

	final EditStatusFragment fragment;
	
	DismissListener(EditStatusFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
	}
}
