/*
 * Watches contact data for the contacts fragment. On each change, and only while the fragment is
 * attached, it posts EmptyStateUpdater to the UI thread. With a null handler, onChange arrives on
 * a binder thread, and views must not be touched there.
 */
package com.pelvetra.gero.ui;

import android.database.ContentObserver;

public final class EmptyStateObserver extends ContentObserver {
	
	final ContactsFragment fragment;
	
	public EmptyStateObserver(final ContactsFragment fragment) {
		super(null);
		
		this.fragment = fragment;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		if(fragment.getActivity() != null){
			fragment.getActivity().runOnUiThread(new EmptyStateUpdater(this));
		}
		
	}


}
