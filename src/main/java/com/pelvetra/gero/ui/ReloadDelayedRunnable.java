/*
 * Keeps its StartLoadOlderRunnable owner and, when run, asks that owner's fragment callbacks to
 * load older messages.
 */
package com.pelvetra.gero.ui;

final class ReloadDelayedRunnable implements Runnable {
	ReloadDelayedRunnable(StartLoadOlderRunnable owner){
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		owner.fragment.callbacks.loadOlder();
	}
	
	private final StartLoadOlderRunnable owner;
}
