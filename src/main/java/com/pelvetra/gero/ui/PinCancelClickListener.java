/*
 * Handles cancel on the PIN dialog: it hides the soft keyboard tied to the PIN field, closes the
 * fragment, then reports the cancel to its listener.
 */
package com.pelvetra.gero.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class PinCancelClickListener implements DialogInterface.OnClickListener {
	PinCancelClickListener(PinVerificationFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which){
		final InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.pinField.getWindowToken(), 0);
		
		fragment.dismiss();
		
		// The listener is optional; when it is null the callback is skipped.
		if (fragment.listener != null){
			fragment.listener.onPinCancel();
		}
	}
	
	private final PinVerificationFragment fragment;
}
