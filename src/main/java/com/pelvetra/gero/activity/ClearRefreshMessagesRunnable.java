/*
 * Second step of RefreshMessagesRunnable, posted 100 ms after it, which calls the activity's
 * refreshThread.
 */
package com.pelvetra.gero.activity;

final class ClearRefreshMessagesRunnable implements Runnable{
	final RefreshMessagesRunnable runnable;
	
	ClearRefreshMessagesRunnable(RefreshMessagesRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run()
	{
		runnable.activity.refreshThread();
	}
}
