/*
 * Click handler that calls the thread fragment's callbacks to show contact info, whatever view was
 * clicked. The callbacks must be set before any click arrives.
 */
package com.pelvetra.gero.ui;

import android.view.View;

public final class ComposeRetryClickListener implements View.OnClickListener {
	public ComposeRetryClickListener(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v){
		fragment.callbacks.showContactInfo();
	}
	
	private final MessageThreadFragment fragment;
}
