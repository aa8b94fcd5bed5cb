package com.pelvetra.gero.ui;

import android.content.DialogInterface;

/**
 * Used only for the initial flow's Verify button.
 */
final class MobileVerifyNoopListener implements
		DialogInterface.OnClickListener {
	final MobileNumberDialogFragment dialog;

	MobileVerifyNoopListener(
			MobileNumberDialogFragment paramMobileNumberDialogFragment) {
		this.dialog = paramMobileNumberDialogFragment;
	}

	// The real handler is attached to the button once the dialog is shown
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
	}
}
