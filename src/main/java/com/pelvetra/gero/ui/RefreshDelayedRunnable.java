/*
 * Posted 100 ms after RefreshOnLoadRunnable shows its indicator. Asks the owner fragment's
 * callbacks to load the latest messages.
 */
package com.pelvetra.gero.ui;

final class RefreshDelayedRunnable implements Runnable {
	RefreshDelayedRunnable(RefreshOnLoadRunnable owner){
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		owner.fragment.callbacks.loadLatest();
	}
	
	private final RefreshOnLoadRunnable owner;
}
