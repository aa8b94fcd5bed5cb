/*
 * Dialog click handler for Resend. Hides the keyboard from the PIN field and asks the host to
 * resend the code, except in initial mode, where ResendButtonListener handles the button.
 */
package com.pelvetra.gero.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class ResendClickListener implements DialogInterface.OnClickListener {
	ResendClickListener(PinVerificationFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which){
		// getActivity() and pinField must both be non-null, so this has to run while the dialog is
		// attached and built.
		final InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.pinField.getWindowToken(), 0);
		
		if (fragment.listener != null && !fragment.initial){
			fragment.listener.onPinResend(fragment, fragment.msisdn);
		}
	}
	
	private final PinVerificationFragment fragment;
}
