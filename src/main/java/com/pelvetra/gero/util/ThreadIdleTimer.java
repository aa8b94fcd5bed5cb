/*
 * Same 3000 ms countdown as ScrollIdleTimer, but started by ThreadListView on a touch release.
 * When it finishes, it clears dateVisible and posts ThreadIdleRunnable to the main looper.
 */
package com.pelvetra.gero.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

final class ThreadIdleTimer extends CountDownTimer {
    final ThreadListView listView;

	ThreadIdleTimer(ThreadListView messageListView) {
        super(3000L, 1000L);
        listView = messageListView;
	}

	@Override
	public final void onFinish() {
        listView.messageAdapter.dateVisible = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ThreadIdleRunnable(this));
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
