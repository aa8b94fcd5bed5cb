package com.pelvetra.gero.ui;

final class LoadOlderBeginRunnable implements Runnable {
    LoadOlderBeginRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	receiver.fragment.setHeaderLoadingVisible(true);
		receiver.fragment.setHeaderErrorVisible(false);
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
