package com.pelvetra.gero.ui;

import android.database.ContentObserver;

/**
 * Watches content for ConversationsFragment and, on any change, posts ClearCacheRunnable to the UI
 * thread so cached strings are dropped and the list redraws.
 */
public final class DataChangeObserver extends ContentObserver {

	final ConversationsFragment fragment;
	
	public DataChangeObserver(ConversationsFragment paramConversationsFragment)
	{
		// Passing no Handler means onChange is not posted to a looper, which is why the UI work
		// below goes through runOnUiThread.
		super(null);
		this.fragment = paramConversationsFragment;
	}

	@Override
	public final void onChange(boolean paramBoolean) {
		super.onChange(paramBoolean);
		// A detached fragment has no activity to post to, so that change is ignored.
		if (fragment.getActivity() != null)
			fragment.getActivity().runOnUiThread
			(new ClearCacheRunnable(this));
	}
	
}
