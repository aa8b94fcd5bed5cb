/*
 * Cancel button handler for MobileNumberDialogFragment in edit mode. It hides the keyboard and
 * closes the dialog without telling the listener anything.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

final class MobileCancelListener implements
		DialogInterface.OnClickListener {
	final MobileNumberDialogFragment dialog;

	MobileCancelListener(
			MobileNumberDialogFragment paramMobileNumberDialogFragment) {
		this.dialog = paramMobileNumberDialogFragment;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// The keyboard is only hidden while an activity is attached, since the input service comes
		// from it.
		if (this.dialog.getActivity() != null) {
			InputMethodManager localInputMethodManager = (InputMethodManager) this.dialog
					.getActivity().getSystemService("input_method");
			IBinder localIBinder = this.dialog.mobileInput.getWindowToken();
			localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
		}
		// Dismissal happens even when detached, and no callback fires.
		this.dialog.dismiss();
	}
}
