/*
 * Posted 100 ms after a refresh begin broadcast. Shows the footer progress and hides the footer
 * error, then notifies the adapter.
 */
package com.pelvetra.gero.ui;

import android.util.Log;

final class RefreshBeginRunnable implements Runnable {
    RefreshBeginRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
        // Any exception from the footer updates is swallowed, so the adapter notification below
        // still runs.
        try {
			Log.d(".fragment.MessageThreadFragment", "loading begin, show footer progress bar");
			receiver.fragment.setFooterLoadingVisible(true);
			receiver.fragment.setErrorFooterVisible(false);
        } catch (Exception ex){
        	
        }
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
