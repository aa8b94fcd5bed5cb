/*
 * Posted 1000 ms after a refresh error broadcast. Hides the footer progress, shows the footer
 * error and notifies the adapter so the list redraws.
 */
package com.pelvetra.gero.ui;

final class RefreshErrorRunnable implements Runnable {
    RefreshErrorRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	receiver.fragment.setFooterLoadingVisible(false);
		receiver.fragment.setErrorFooterVisible(true);
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
