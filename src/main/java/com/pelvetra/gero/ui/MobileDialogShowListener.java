package com.pelvetra.gero.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Runs when the mobile number dialog appears. It sets the starting enabled state of the positive
 * and neutral buttons and keeps them in step with the input through MobileTextWatcher. In the
 * initial flow it swaps in a View click handler for the positive button.
 */
final class MobileDialogShowListener implements
		DialogInterface.OnShowListener {
	final MobileNumberDialogFragment dialog;

	MobileDialogShowListener(
			MobileNumberDialogFragment paramMobileNumberDialogFragment) {
		this.dialog = paramMobileNumberDialogFragment;
	}

	public final void onShow(DialogInterface paramDialogInterface) {
		AlertDialog localAlertDialog = (AlertDialog) paramDialogInterface;
		// The ids -3 and -1 are DialogInterface.BUTTON_NEUTRAL (Unlink) and BUTTON_POSITIVE
		// (Verify).
		Button localButton1 = localAlertDialog.getButton(-3);
		Button localButton2 = localAlertDialog.getButton(-1);
		// A verified, non-empty number can be unlinked but not verified again. Otherwise Verify is
		// enabled only when a number exists, and Unlink stays off.
		if ((this.dialog.isVerified)
				&& (this.dialog.currentMsisdn != null)
				&& (this.dialog.currentMsisdn.length() > 0)) {
			localButton1.setEnabled(true);
			localButton2.setEnabled(false);
		} else {
			if ((this.dialog.currentMsisdn != null)
					&& (this.dialog.currentMsisdn.length() > 0))
				localButton2.setEnabled(true);
			else
				localButton2.setEnabled(false);
			localButton1.setEnabled(false);
		}
		// The positive button goes in as the watcher's first button and the neutral as its second,
		// matching its constructor.
		this.dialog.mobileInput
				.addTextChangedListener(new MobileTextWatcher(this,
						localButton2, localButton1));
		// Replace the default handler so the dialog stays open on verify
		if (this.dialog.initial)
			localAlertDialog.getButton(-1).setOnClickListener(
					new MobileVerifyClickListener(this));
	}
}
