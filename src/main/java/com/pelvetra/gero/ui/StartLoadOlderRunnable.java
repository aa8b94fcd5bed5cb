/*
 * Hides the thread's error footer, refreshes the adapter, then schedules a ReloadDelayedRunnable
 * 100 ms later on the calling thread's looper.
 */
package com.pelvetra.gero.ui;

import android.os.Handler;

final class StartLoadOlderRunnable implements Runnable {
	StartLoadOlderRunnable(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void run(){
		fragment.setErrorFooterVisible(false);
        fragment.adapter.notifyDataSetChanged();
        
        new Handler().postDelayed(new ReloadDelayedRunnable(this), 100L);
	}
	
	final MessageThreadFragment fragment;
}
