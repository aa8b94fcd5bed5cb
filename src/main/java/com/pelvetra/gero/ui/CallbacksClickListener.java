/*
 * Click handler that asks the contact details fragment's presenter to refresh. It ignores which
 * view was clicked.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class CallbacksClickListener implements View.OnClickListener {
	CallbacksClickListener(ContactDetailsFragment callbacks){
		this.callbacks = callbacks;
	}
	
	@Override
	public final void onClick(View v){
		callbacks.presenter.onRefresh();
	}
	
	private final ContactDetailsFragment callbacks;
}
