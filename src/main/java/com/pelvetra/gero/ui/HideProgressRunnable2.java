package com.pelvetra.gero.ui;

import android.os.Handler;

final class HideProgressRunnable2 implements Runnable {
	HideProgressRunnable2(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void run(){
		fragment.setErrorFooterVisible(false);
        fragment.adapter.notifyDataSetChanged();
        
        new Handler().postDelayed(new ReloadDelayedRunnable(this), 100L);
	}
	
	final MessageThreadFragment fragment;
}
