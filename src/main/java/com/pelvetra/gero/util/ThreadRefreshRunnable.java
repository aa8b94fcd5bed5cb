package com.pelvetra.gero.util;

/**
 * Animates status views; the owner's list needs its adapter set.
 */
final class ThreadRefreshRunnable implements Runnable {

	final InterceptTimer owner;
    
    ThreadRefreshRunnable(final InterceptTimer owner) {
		this.owner = owner;
	}

	@Override
    public final void run() {
		owner.threadListView.messageAdapter.animateStatusViews();
    }
}
