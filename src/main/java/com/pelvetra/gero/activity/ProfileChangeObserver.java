/*
 * Posts an unread-count refresh to the activity's UI thread on each content change; because the
 * observer is built with a null handler, onChange runs on the thread that delivers the
 * notification.
 */
package com.pelvetra.gero.activity;

import android.database.ContentObserver;

public final class ProfileChangeObserver extends ContentObserver {
	final MainActivity activity;

    public ProfileChangeObserver(MainActivity mainactivity) {
        super(null);
        activity = mainactivity;
    }
    
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
        activity.runOnUiThread(new RefreshUserRunnable(this));	
	}

}
