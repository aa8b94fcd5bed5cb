/*
 * Click handler for Resend in the initial PIN dialog. Hides the keyboard from the PIN field, then
 * asks the host to resend the code to the dialog's number, leaving the dialog open.
 */
package com.pelvetra.gero.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ResendButtonListener implements View.OnClickListener {
	ResendButtonListener(DialogShowListener dialogListener){
		this.dialogListener = dialogListener;
	}
	
	@Override
	public final void onClick(View button){
		final InputMethodManager imm = (InputMethodManager) dialogListener.fragment.getActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dialogListener.fragment.pinField.getWindowToken(), 0);
		
		// Unlike ResendClickListener, this does not check the initial flag, since
		// DialogShowListener installs it only in initial mode.
		if (dialogListener.fragment.listener != null){
			dialogListener.fragment.listener.onPinResend(dialogListener.fragment, dialogListener.fragment.msisdn);
		}
	}
	
	private final DialogShowListener dialogListener;
}
