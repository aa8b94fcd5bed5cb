/*
 * Writes the fragment's stored activation code into its PIN field on the UI thread. Does nothing
 * when onCreateDialog has not yet created the field.
 */
package com.pelvetra.gero.ui;

final class ActivationCodeRunnable implements Runnable {
    ActivationCodeRunnable(ActivationCodeReceiver receiver){
        this.receiver = receiver;
    }
    
    @Override
    public final void run(){
    	if (receiver.fragment.pinField != null){
			receiver.fragment.pinField.setText(receiver.fragment.activationCode);
		}
    }
    
    private final ActivationCodeReceiver receiver;
}
