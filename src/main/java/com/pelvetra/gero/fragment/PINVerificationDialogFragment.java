/*
 * Asks the user for a verification PIN sent to a phone number and passes the result to the host
 * activity through PINVerificationListener. onCreateDialog reads the msisdn, callback URI and
 * "initial" flag from the arguments. An activation-code broadcast fills the PIN field
 * automatically; the receiver is registered in onAttach and unregistered in onDetach. With
 * "initial" set, the Verify and Resend buttons get View click listeners once the dialog is shown,
 * so they do not close the dialog.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetra.gero.R;

public class PINVerificationDialogFragment extends DialogFragment implements
        TextView.OnEditorActionListener
{
	private String msisdn;
	private String pinVerificationUri;
	private PINVerificationListener listener;
	private EditText editTxtVerificationCode;
	String activationCode;
	EditText etActivationCode;
	
	
    /**
     * If the view already exists, the code is written into the PIN field; otherwise it is only
     * kept in activationCode.
     */
    private BroadcastReceiver smsListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.pelvetra.gero.broadcast.activationCodeReceived".equals(action)) {
            	activationCode = intent.getStringExtra("key_activation_code");
            	if (editTxtVerificationCode != null) {
            		editTxtVerificationCode.setText(activationCode);
            	}
            }
        }

    };
    
    public interface PINVerificationListener
    {
        public void onVerifyMsisdnRequested(DialogFragment dialog, String verificationCode, String msisdn, String callback);

        public void onPinVerificationDialogDismissed();

        public void onResendVerificationCodeSelected(DialogFragment dialog, String msisdn);
    }
	
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
       // Throws ClassCastException if the host activity does not implement
       // PINVerificationListener.
       listener = (PINVerificationListener) activity;
	   IntentFilter filter = new IntentFilter();
	   filter.addAction("com.pelvetra.gero.broadcast.activationCodeReceived");
	   // Registered on the activity itself, paired with the unregisterReceiver call in onDetach.
	   activity.registerReceiver(smsListener, filter);
    }
    
    @Override
    public void onDetach() {
    	getActivity().unregisterReceiver(smsListener);
    	super.onDetach();
    }
    /**
     * When true, the builder's Verify and Resend handlers do nothing, and the listeners installed
     * in onShow handle those clicks instead.
     */
    boolean initial = false;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(), R.style.dialog);

        LayoutInflater inflater = (LayoutInflater)themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_pin_verification, null);
        
        Bundle b = getArguments();
        msisdn = b.getString("msisdn");
        pinVerificationUri = b.getString("pin_verification_uri");
        initial = b.getBoolean("initial",false);
        
        editTxtVerificationCode = (EditText)view.findViewById(R.id.et_pin_code);
        
        // setTitle is called twice, and the later "Verify PIN" replaces the app name.
        AlertDialog dialog = new AlertDialog.Builder(themedContext)
	            .setTitle(getActivity().getString(R.string.app_name))
	            .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	hideKeyboard();
	                    String verificationCode = editTxtVerificationCode.getText().toString();
	                    // In initial mode this handler is skipped; AlertDialog's own click path
	                    // would dismiss the dialog after it.
	                    if (listener != null && !initial) {
	                        listener.onVerifyMsisdnRequested(PINVerificationDialogFragment.this, verificationCode, msisdn, pinVerificationUri);                     
	                    }
	                }
	            })
	            .setNeutralButton("Resend", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        if (listener != null && !initial) {
                            listener.onResendVerificationCodeSelected(PINVerificationDialogFragment.this, msisdn);
                        }
                    }
                })
	            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hideKeyboard();
                        // Dismisses before notifying the host, so the host's callback sees the
                        // dialog already closing.
                        PINVerificationDialogFragment.this.dismiss();
                        if (listener != null) {
                            listener.onPinVerificationDialogDismissed();
                        }
                    }
                })
                .setView(view)
                .setTitle("Verify PIN")
                .create();
        
        if (initial) {
	        // Replacing the button listeners after show bypasses AlertDialog's dismiss-on-click,
	        // so the dialog stays open after Verify or Resend. The host receives the fragment and
	        // can dismiss it. Cancel is not replaced and still closes the dialog.
	        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

	            @Override
	            public void onShow(DialogInterface dialog) {

	            AlertDialog ad = (AlertDialog) dialog;
	            Button b = ad.getButton(AlertDialog.BUTTON_POSITIVE);
	            b.setOnClickListener(new View.OnClickListener() {

	            @Override
	                public void onClick(View view) {
		            	hideKeyboard();
	                    String verificationCode = editTxtVerificationCode.getText().toString();
	                    if (listener != null) {
	                        listener.onVerifyMsisdnRequested(PINVerificationDialogFragment.this, verificationCode, msisdn, pinVerificationUri);
	                    }
	            	}});                
	            
	            Button c = ad.getButton(AlertDialog.BUTTON_NEUTRAL);
	            c.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {
		            	hideKeyboard();
		                if (listener != null) {
		                    listener.onResendVerificationCodeSelected(PINVerificationDialogFragment.this, msisdn);
		                }
		        	}});   
	            }
	        });
        }
        return dialog;
    }
    
    public void clearText() {
    	if (editTxtVerificationCode != null) {
    		editTxtVerificationCode.setText("");
    	}
    }
    
    /**
     * Needs the PIN field to exist, because its window token identifies which window's keyboard to
     * hide.
     */
    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTxtVerificationCode.getWindowToken(), 0);
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // The Done action closes the dialog without calling the listener. Other actions return
        // false so default handling continues.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
           this.dismiss();
            handled = true;
        }
        return handled;
    }
}
