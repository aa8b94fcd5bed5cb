package com.pelvetra.gero.ui;

final class LoadOlderErrorRunnable implements Runnable {
    LoadOlderErrorRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	receiver.fragment.setHeaderLoadingVisible(false);
		receiver.fragment.setHeaderErrorVisible(true);
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
