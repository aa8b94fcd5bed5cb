/*
 * Handles the Send button. It tracks the click, then either warns that a message cannot be sent to
 * oneself or sends the compose field's text to the thread recipient through the callbacks.
 */
package com.pelvetra.gero.ui;

import android.util.Log;
import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.CTMDialog;

final class SendClickListener implements View.OnClickListener {
	SendClickListener(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
    public final void onClick(View view){
    	fragment.trackEvent(TrackingConstants.EVENT_SEND_CLICK, TrackingConstants.CATEGORY_SEND);
    	
    	if (fragment.isSelfSend){
    		Log.d(".fragment.MessageThreadFragment", "self!!");
    		CTMDialog.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.err_send_to_self));
    	}else {
    		if (fragment.callbacks != null){
    			// A comma anywhere in the recipient counts as a multi-recipient send. For example,
    			// "a,b" tracks send-multiple and "a" tracks send-single.
    			if (fragment.recipient.contains(",")){
    				fragment.trackEvent(TrackingConstants.EVENT_SEND_MULTIPLE, TrackingConstants.CATEGORY_SEND);
    			}else {
    				fragment.trackEvent(TrackingConstants.EVENT_SEND_SINGLE, TrackingConstants.CATEGORY_SEND);
    			}
    			
    			Log.d(".fragment.MessageThreadFragment", "mRecipient = " + fragment.recipient);
    			// The input text is passed on as it is, even when empty, and the field is not
    			// cleared here.
    			fragment.callbacks.sendText(fragment.recipient, fragment.messageInput.getText().toString());
    		}
    	}
    }
    
    private final MessageThreadFragment fragment;
}
