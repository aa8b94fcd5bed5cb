/*
 * Cancel button handler for NameDialogFragment. It hides the keyboard from the name field and
 * dismisses the dialog without saving.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

final class NameCancelListener implements
		DialogInterface.OnClickListener {
	final NameDialogFragment fragment;

	NameCancelListener(NameDialogFragment paramNameDialogFragment) {
		this.fragment = paramNameDialogFragment;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// A missing activity or window throws NullPointerException here, which is swallowed so
		// that dismiss still runs.
		try {
			InputMethodManager localInputMethodManager = (InputMethodManager) this.fragment
					.getActivity().getSystemService("input_method");
			IBinder localIBinder = this.fragment.nameInput.getWindowToken();
			localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
		} catch (NullPointerException localNullPointerException) {
		}
		// Nothing is reported to the listener on cancel.
		this.fragment.dismiss();
	}
}
