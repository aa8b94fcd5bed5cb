/*
 * Cancel button handler for GroupNameDialogFragment. It hides the soft keyboard from the name
 * field's window and then dismisses the dialog.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

final class GroupNameCancelListener implements
		DialogInterface.OnClickListener {
	final GroupNameDialogFragment dialog;

	GroupNameCancelListener(GroupNameDialogFragment paramGroupNameDialogFragment) {
		this.dialog = paramGroupNameDialogFragment;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// If the activity or window is gone, the NullPointerException is swallowed so that dismiss
		// still runs.
		try {
			InputMethodManager localInputMethodManager = (InputMethodManager) this.dialog
					.getActivity().getSystemService("input_method");
			IBinder localIBinder = this.dialog.nameInput.getWindowToken();
			localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
		} catch (NullPointerException localNullPointerException) {
		}
		// The dialog is dismissed whether or not the keyboard could be hidden.
		this.dialog.dismiss();
	}
}
