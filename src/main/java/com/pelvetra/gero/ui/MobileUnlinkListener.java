/*
 * Unlink button handler for the edit-mode mobile dialog. It hides the keyboard and reports the
 * stored number, not the typed one, through onMobileVerify.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

final class MobileUnlinkListener implements
		DialogInterface.OnClickListener {
	final MobileNumberDialogFragment dialog;

	MobileUnlinkListener(
			MobileNumberDialogFragment paramMobileNumberDialogFragment) {
		this.dialog = paramMobileNumberDialogFragment;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// The keyboard is hidden only while an activity is attached, since the input service comes
		// from it.
		if (this.dialog.getActivity() != null) {
			InputMethodManager localInputMethodManager = (InputMethodManager) this.dialog
					.getActivity().getSystemService("input_method");
			IBinder localIBinder = this.dialog.mobileInput.getWindowToken();
			localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
		}
		// currentMsisdn is passed as stored and may be null when the dialog had no current_msisdn
		// argument.
		if (this.dialog.listener != null)
			this.dialog.listener.onMobileVerify(this.dialog,
					this.dialog.currentMsisdn);
	}
}
