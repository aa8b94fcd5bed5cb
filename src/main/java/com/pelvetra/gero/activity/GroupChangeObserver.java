/*
 * Watches a group thread's content and, on any change, posts GroupChangeTask to the activity's UI
 * thread.
 */
package com.pelvetra.gero.activity;

import android.database.ContentObserver;

public final class GroupChangeObserver extends ContentObserver
{

	final MessageThreadActivity activity;
	
	@Override
	public final void onChange(boolean flag)
	{
		super.onChange(flag);
		activity.runOnUiThread(new GroupChangeTask(this));
	}

	public GroupChangeObserver(MessageThreadActivity messagethreadactivity)
	{
		// No handler is given, so onChange arrives off the main thread.
		super(null);
		activity = messagethreadactivity;
	}
}
