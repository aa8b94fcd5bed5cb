/*
 * Dialog click handler for Verify. Hides the keyboard, reads the typed code and passes it to the
 * host, except in initial mode, where VerifyButtonListener handles the button.
 */
package com.pelvetra.gero.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class VerifyClickListener implements DialogInterface.OnClickListener {
	VerifyClickListener(PinVerificationFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
		final InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.pinField.getWindowToken(), 0);
		
		final String activationCode = fragment.pinField.getText().toString();
		
		// The code is read before this check but used only when a listener exists and the dialog
		// is not in initial mode.
		if (fragment.listener != null && !fragment.initial){
			fragment.listener.onPinVerify(fragment, activationCode, fragment.msisdn, fragment.verificationUri);
		}
	}
	
	private final PinVerificationFragment fragment;
}
