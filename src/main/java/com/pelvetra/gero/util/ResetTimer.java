/*
 * Three seconds after it starts, with ticks ignored, clears the adapter's dateVisible flag and
 * posts a ListRefreshRunnable built with this timer to the main thread's queue; TouchTimerListener
 * creates and starts it.
 */
package com.pelvetra.gero.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

final class ResetTimer extends CountDownTimer {
	final TouchTimerListener touchListener;

	ResetTimer(TouchTimerListener touchListener) {
		super(3000, 1000);
		this.touchListener = touchListener;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
        // intentionally not implemented
    }
    
	@Override
	public final void onFinish() {
    	touchListener.adapter.dateVisible = false;
    	new Handler(Looper.getMainLooper()).post(new ListRefreshRunnable(this));
    }
}
