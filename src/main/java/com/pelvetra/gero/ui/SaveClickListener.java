/*
 * Save button handler for the status dialog: it hides the keyboard, then passes the current input
 * text to the fragment's listener.
 */
package com.pelvetra.gero.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class SaveClickListener implements DialogInterface.OnClickListener {

	final EditStatusFragment fragment;
	
	SaveClickListener(EditStatusFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fragment.statusInput.getWindowToken(), 0);
    	// With no listener the text is dropped; the AlertDialog button closes the dialog itself
    	// once this returns.
    	if (fragment.listener != null) {
    		fragment.listener.onStatusSaved(fragment, fragment.statusInput.getText().toString());
    	}
	}
}
