/*
 * Handles the status dialog's Delete button by hiding the keyboard and reporting an empty status
 * to the fragment's listener.
 */
package com.pelvetra.gero.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class DeleteClickListener implements DialogInterface.OnClickListener {

	final EditStatusFragment fragment;
	
	DeleteClickListener(EditStatusFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fragment.statusInput.getWindowToken(), 0);
		// With no listener attached the input is left as it is; otherwise the field is cleared and
		// "" is saved, so deleting is saving an empty status.
		if (fragment.listener != null) {
			fragment.statusInput.setText("");
    		fragment.listener.onStatusSaved(fragment, "");
		}
	}
}
