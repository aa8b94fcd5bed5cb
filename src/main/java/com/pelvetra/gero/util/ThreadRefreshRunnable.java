package com.pelvetra.gero.util;

/**
 * Animates status views; the owner's list needs its adapter set.
 */
final class ThreadRefreshRunnable implements Runnable {

	final ThreadIdleTimer owner;
    
    ThreadRefreshRunnable(final ThreadIdleTimer owner) {
		this.owner = owner;
	}

	@Override
    public final void run() {
		owner.listView.messageAdapter.fadeViews();
    }
}
