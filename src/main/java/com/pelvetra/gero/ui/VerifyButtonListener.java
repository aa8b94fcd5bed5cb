/*
 * Click handler for Verify in the initial PIN dialog. Hides the keyboard, reads the typed code and
 * passes it with the number and verification URI to the host, leaving the dialog open.
 */
package com.pelvetra.gero.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class VerifyButtonListener implements View.OnClickListener {
	VerifyButtonListener(DialogShowListener dialogListener){
		this.dialogListener = dialogListener;
	}
	
	@Override
	public final void onClick(View button){
		final InputMethodManager imm = (InputMethodManager) dialogListener.fragment.getActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dialogListener.fragment.pinField.getWindowToken(), 0);
		
		// The text is read as typed, so an empty code is still passed to the host.
		final String activationCode = dialogListener.fragment.pinField.getText().toString();
		
		if (dialogListener.fragment.listener != null){
			dialogListener.fragment.listener.onPinVerify(dialogListener.fragment, activationCode, dialogListener.fragment.msisdn, dialogListener.fragment.verificationUri);
		}
	}
	
	private final DialogShowListener dialogListener;
}
