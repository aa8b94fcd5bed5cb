/*
 * Posted 1000 ms after a load-older error broadcast. Hides the loading indicator, shows the error
 * header and notifies the adapter so the list redraws.
 */
package com.pelvetra.gero.ui;

final class LoadOlderErrorRunnable implements Runnable {
    LoadOlderErrorRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	receiver.fragment.setLoadingVisible(false);
		receiver.fragment.setErrorHeaderVisible(true);
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
