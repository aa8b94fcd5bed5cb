/*
 * Three-second countdown started anew by ScrollStateListener. When it runs out, it clears the
 * adapter's dateVisible flag and posts ScrollIdleRunnable to the main looper; the one-second ticks
 * do nothing.
 */
package com.pelvetra.gero.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

final class ScrollIdleTimer extends CountDownTimer {
    final ScrollStateListener scrollListener;

	ScrollIdleTimer(ScrollStateListener scrollListener) {
        super(3000L, 1000L);
        this.scrollListener = scrollListener;
	}

	@Override
	public final void onFinish() {
        scrollListener.adapter.dateVisible = false;
        (new Handler(Looper.getMainLooper())).post(new ScrollIdleRunnable(this));
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
