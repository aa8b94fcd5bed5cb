/*
 * Shows the loading indicator, hides the error header and notifies the adapter. It then schedules
 * loadLatest to run 100 ms later.
 */
package com.pelvetra.gero.ui;

import android.os.Handler;

final class RefreshOnLoadRunnable implements Runnable {
	RefreshOnLoadRunnable(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void run(){
		fragment.setLoadingVisible(true);
    	fragment.setErrorHeaderVisible(false);
        fragment.adapter.notifyDataSetChanged();
        
        // new Handler() binds to the calling thread's looper, so this run must happen on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new RefreshDelayedRunnable(this), 100L);
	}
	
	final MessageThreadFragment fragment;
}
