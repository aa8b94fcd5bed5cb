/*
 * Runnable posted by ScrollIdleTimer so the adapter's fadeViews runs on the main thread.
 */
package com.pelvetra.gero.util;

final class ScrollIdleRunnable implements Runnable {
    final ScrollIdleTimer timer;

    ScrollIdleRunnable(ScrollIdleTimer scrollIdleTimer) {
        timer = scrollIdleTimer;
    }

	@Override
	public final void run() {
        timer.scrollListener.adapter.fadeViews();
	}
}
