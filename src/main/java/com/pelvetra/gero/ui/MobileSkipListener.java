package com.pelvetra.gero.ui;

import android.content.DialogInterface;

/**
 * Skip button handler for the initial mobile dialog. It closes the dialog and then tells the host
 * that linking was skipped.
 */
final class MobileSkipListener implements DialogInterface.OnClickListener {
	final MobileNumberDialogFragment dialog;

	MobileSkipListener(
			MobileNumberDialogFragment paramMobileNumberDialogFragment) {
		this.dialog = paramMobileNumberDialogFragment;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.dialog.dismiss();
		// The listener is read after dismiss, so the skip is reported even though the dialog has
		// already started closing.
		if (this.dialog.listener != null)
			this.dialog.listener.onMobileSkip();
	}
}
