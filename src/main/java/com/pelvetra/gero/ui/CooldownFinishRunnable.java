/*
 * Posted by TypingCooldownTimer when its countdown ends. Tells the thread adapter to fade its
 * views.
 */
package com.pelvetra.gero.ui;

final class CooldownFinishRunnable implements Runnable {
	CooldownFinishRunnable(TypingCooldownTimer timer){
		this.timer = timer;
	}
	
	@Override
	public final void run(){
		timer.fragment.adapter.fadeViews();
	}
	
	private final TypingCooldownTimer timer;
}
