/*
 * Handles the status dialog's Cancel button: it hides the soft keyboard using the input field's
 * window token, then dismisses the fragment without telling its listener anything.
 */
package com.pelvetra.gero.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final EditStatusFragment fragment;
	
	CancelClickListener(EditStatusFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fragment.statusInput.getWindowToken(), 0);
    	fragment.dismiss();
	}
}
