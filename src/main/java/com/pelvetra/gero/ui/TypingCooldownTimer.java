/*
 * Three-second countdown with one-second ticks. When it ends, it hides the adapter's date and
 * posts a fade of the adapter's views to the main thread.
 */
package com.pelvetra.gero.ui;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

final class TypingCooldownTimer extends CountDownTimer {
	TypingCooldownTimer(MessageThreadFragment fragment){
		super(3000L, 1000L);
		this.fragment = fragment;
	}
	
	@Override
	public final void onFinish(){
		// The flag is cleared before the post, so the posted fade runs only after dateVisible is
		// already false.
		fragment.adapter.dateVisible = false;
		new Handler(Looper.getMainLooper()).post(new CooldownFinishRunnable(this));
	}
	
	@Override
	public final void onTick(long millisUntilFinished){
		// Not needed.
	}
	
	final MessageThreadFragment fragment;
}
