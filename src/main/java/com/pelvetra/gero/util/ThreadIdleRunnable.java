/*
 * Runnable posted by ThreadIdleTimer so the list's message adapter runs fadeViews on the main
 * thread.
 */
package com.pelvetra.gero.util;

final class ThreadIdleRunnable implements Runnable {
    final ThreadIdleTimer timer;

    ThreadIdleRunnable(ThreadIdleTimer timer) {
        this.timer = timer;
    }

	@Override
	public final void run() {
        timer.listView.messageAdapter.fadeViews();
	}
}
