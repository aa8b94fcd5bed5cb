package com.pelvetra.gero.ui;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Save button handler for GroupNameDialogFragment. It hides the soft keyboard and passes the
 * entered name with the dialog's group id to the host's GroupNameListener.
 */
final class GroupNameSaveListener implements
		DialogInterface.OnClickListener {
	final GroupNameDialogFragment dialog;

	GroupNameSaveListener(GroupNameDialogFragment paramGroupNameDialogFragment) {
		this.dialog = paramGroupNameDialogFragment;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// A missing activity or window token raises NullPointerException here, which is swallowed
		// so that the name is still delivered.
		try {
			InputMethodManager localInputMethodManager = (InputMethodManager) this.dialog
					.getActivity().getSystemService("input_method");
			IBinder localIBinder = this.dialog.nameInput.getWindowToken();
			localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
		} catch (NullPointerException localNullPointerException) {
		}
		// With no listener attached the name is dropped, and the dialog still closes through the
		// button's default dismissal.
		if (this.dialog.listener != null) {
			this.dialog.listener.onGroupNameSet(this.dialog.nameInput.getText()
					.toString(), this.dialog.groupId);
		}
	}
}
