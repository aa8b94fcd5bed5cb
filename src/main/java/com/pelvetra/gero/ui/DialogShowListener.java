/*
 * When the initial PIN dialog is shown, attaches view click listeners to its Verify and Resend
 * buttons. Those listeners reach the fragment through this object.
 */
package com.pelvetra.gero.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

final class DialogShowListener implements DialogInterface.OnShowListener {
	DialogShowListener(PinVerificationFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface){
		final AlertDialog dialog = (android.app.AlertDialog) dialogInterface;
		
		// The buttons are fetched here because AlertDialog creates them only once it is shown. A
		// listener set directly on a Button replaces the dialog's own handler, so clicking no
		// longer dismisses the dialog.
		Button verifyButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
		verifyButton.setOnClickListener(new VerifyButtonListener(this));
		
		Button resendButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
		resendButton.setOnClickListener(new ResendButtonListener(this));
	}
	
	final PinVerificationFragment fragment;
}
