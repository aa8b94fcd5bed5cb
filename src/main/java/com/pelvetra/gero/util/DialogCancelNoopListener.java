/*
 * Cancel listener that does nothing, so a cancel leads only to the dialog's normal dismissal.
 */
package com.pelvetra.gero.util;

import android.content.DialogInterface;

final class DialogCancelNoopListener implements
	DialogInterface.OnCancelListener {
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		
	}
	
}
