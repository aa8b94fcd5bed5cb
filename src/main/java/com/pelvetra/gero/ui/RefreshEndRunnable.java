/*
 * Posted 1000 ms after a refresh end broadcast. Hides the footer progress and footer error, then
 * notifies the adapter so the list redraws.
 */
package com.pelvetra.gero.ui;

final class RefreshEndRunnable implements Runnable {
    RefreshEndRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	receiver.fragment.setFooterLoadingVisible(false);
		receiver.fragment.setErrorFooterVisible(false);
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
