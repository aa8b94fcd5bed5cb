/*
 * Dialog that collects an activation PIN and fills it in automatically when an activation-code
 * broadcast arrives while it is attached. Its arguments supply the number, the verification URI
 * and the initial flag. The host activity must implement PinVerificationCallbacks. In initial
 * mode, Verify and Resend clicks arrive through DialogShowListener's button listeners, and the
 * dialog's own click listeners skip their callback.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetra.gero.R;

public final class PinVerificationFragment extends android.support.v4.app.DialogFragment implements TextView.OnEditorActionListener {
	/**
	 * Set from the host activity in onAttach and read by every button listener before it calls
	 * out.
	 */
	PinVerificationCallbacks listener;
	
	String msisdn;
	String verificationUri;
	String activationCode;
	EditText pinField;
	private ProgressBar progressBar;
	
	/**
	 * Created together with the fragment and registered only between onAttach and onDetach.
	 */
	private BroadcastReceiver activationReceiver = new ActivationCodeReceiver(this);
	
	boolean initial = false;
	
	@Override
	public final android.app.Dialog onCreateDialog(Bundle savedInstanceState){
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.fragment_pin_verification, null);
		
		// getArguments() must return a bundle. A missing initial key defaults to false.
		Bundle args = getArguments();
		
		msisdn = args.getString("msisdn");
		verificationUri = args.getString("pin_verification_uri");
		initial = args.getBoolean("initial", false);
		
		pinField = (EditText) view.findViewById(R.id.et_pin_code);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		
		// The second setTitle overrides the app-name title, so the dialog shows title_verify_pin.
		final Dialog dialog = new AlertDialog.Builder(contextThemeWrapper).setTitle(getActivity().getString(R.string.app_name))
		.setPositiveButton("Verify", new VerifyClickListener(this))
		.setNeutralButton("Resend", new ResendClickListener(this))
		.setNegativeButton("Cancel", new PinCancelClickListener(this)).setView(view)
		.setTitle(contextThemeWrapper.getString(R.string.title_verify_pin)).create();
		
		// On the initial verification the buttons get their own listeners so the dialog stays open.
		if (initial) {
			dialog.setOnShowListener(new DialogShowListener(this));
		}
		
		return dialog;
	}
	
	// Shows or hides the dialog's spinner while the PIN request is running.
	public final void setProgressVisible(boolean visible){
		// progressBar is assigned in onCreateDialog, so this must not be called before the dialog
		// is built.
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public final void clearPin(){
		// Does nothing before onCreateDialog has assigned the field.
		if (pinField != null) pinField.setText("");
	}
	
	@Override
	public final void onAttach(final Activity activity){
		super.onAttach(activity);
		
		// The cast throws ClassCastException if the activity does not implement
		// PinVerificationCallbacks.
		listener = (PinVerificationCallbacks) activity;
		
		final IntentFilter broadcastFilter = new IntentFilter();
	    
	    broadcastFilter.addAction("com.pelvetra.gero.broadcast.activationCodeReceived");
	    
	    activity.registerReceiver(activationReceiver, broadcastFilter);
	}
	
	@Override
	public final void onDetach(){
		final Activity activity = getActivity();
		
		// Runs before super.onDetach, while getActivity() still returns the activity that
		// registered the receiver in onAttach.
		activity.unregisterReceiver(activationReceiver);
		
		super.onDetach();
	}

	@Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event){
		boolean handled = false;
		
		// Only the Done action dismisses the dialog. Any other action returns false, leaving it to
		// the editor's default handling.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			dismiss();
			handled = true;
		}
		
		return handled;
	}
}
