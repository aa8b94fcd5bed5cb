/*
 * Keeps the message thread's send controls in step with the input text on each change, reading and
 * updating fields of the fragment it is built with.
 */
package com.pelvetra.gero.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class MessageInputWatcher implements TextWatcher {
	MessageInputWatcher(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void afterTextChanged(Editable s){
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
    	final int length = s.toString().length();
    	
    	if (length > 0){
    		// With a single recipient, a non-empty draft swaps the record button for the send
    		// button and character count; otherwise the send button is only enabled or disabled.
    		if (fragment.isSingleRecipient){
    			fragment.sendButton.setVisibility(View.VISIBLE);
        		fragment.charCountView.setVisibility(View.VISIBLE);
        		fragment.recordButton.setVisibility(View.GONE);
    		}else {
        	    fragment.sendButton.setEnabled(true);
    		}
    	}else {
    		if (fragment.isSingleRecipient){
    			fragment.sendButton.setVisibility(View.GONE);
        		fragment.charCountView.setVisibility(View.GONE);
        		fragment.recordButton.setVisibility(View.VISIBLE);
    		}else {
        	    fragment.sendButton.setEnabled(false);
    		}
    	}
    	
    	// Runs for empty text too, so with maxLength 160 the counter reads 5/160 after five
    	// characters and 0/160 once cleared.
    	fragment.charCountView.setText(length + "/" + Integer.toString(fragment.maxLength));
	}
	
	private final MessageThreadFragment fragment;
}
