/*
 * Posted 100 ms after a load-older begin broadcast. Shows the loading indicator, hides the error
 * header and notifies the adapter so the list redraws.
 */
package com.pelvetra.gero.ui;

final class LoadOlderBeginRunnable implements Runnable {
    LoadOlderBeginRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	receiver.fragment.setLoadingVisible(true);
		receiver.fragment.setErrorHeaderVisible(false);
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
