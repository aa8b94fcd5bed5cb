/*
 * Second step of LoadOlderMessagesRunnable, posted 100 ms after it, which calls the activity's
 * cancelSync.
 */
package com.pelvetra.gero.activity;

final class ClearLoadOlderRunnable implements Runnable {
	
	final LoadOlderMessagesRunnable runnable;
	
	ClearLoadOlderRunnable(LoadOlderMessagesRunnable runnable){
		this.runnable = runnable;
	}

	@Override
	public void run() {
		runnable.activity.cancelSync();
	}
}
