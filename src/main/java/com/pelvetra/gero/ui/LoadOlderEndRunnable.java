package com.pelvetra.gero.ui;

final class LoadOlderEndRunnable implements Runnable {
    LoadOlderEndRunnable(MessageThreadReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	receiver.fragment.setHeaderLoadingVisible(false);
		receiver.fragment.setHeaderErrorVisible(false);
        receiver.fragment.adapter.notifyDataSetChanged();
    }
    
    private final MessageThreadReceiver receiver;
}
