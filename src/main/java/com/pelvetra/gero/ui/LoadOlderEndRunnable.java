/*
 * Posted 1000 ms after a load-older end broadcast. Hides the loading indicator and the error
 * header, then notifies the adapter so the list redraws.
 */
package com.pelvetra.gero.ui;

final class LoadOlderEndRunnable implements Runnable {
    LoadOlderEndRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	receiver.fragment.setLoadingVisible(false);
		receiver.fragment.setErrorHeaderVisible(false);
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
