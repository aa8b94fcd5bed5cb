package com.pelvetra.gero.ui;

final class ReloadDelayedRunnable implements Runnable {
	ReloadDelayedRunnable(HideProgressRunnable2 owner){
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		owner.fragment.callbacks.loadOlder();
	}
	
	private final HideProgressRunnable2 owner;
}
