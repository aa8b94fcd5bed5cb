/*
 * Forwards a click to the contacts fragment's host through onActionClicked, and ignores it while
 * there is no host.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class CallbackClickListener implements View.OnClickListener {

	final ContactsFragment fragment;

	CallbackClickListener(ContactsFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View arg0) {
		if(fragment.host != null){
			fragment.host.onActionClicked();
		}
	}
}
