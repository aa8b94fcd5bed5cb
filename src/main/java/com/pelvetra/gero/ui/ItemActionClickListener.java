/*
 * Click handler on a contact detail item that passes the fragment's contact to its presenter's
 * onAccountSelected, and does nothing when no presenter is set.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class ItemActionClickListener implements View.OnClickListener {

	final ContactDetailsFragment holder;
	
	ItemActionClickListener(ContactDetailsFragment holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View view) {
    	if (holder.presenter != null) {
    		holder.presenter.onAccountSelected(holder.contact);
    	}
	}
}
