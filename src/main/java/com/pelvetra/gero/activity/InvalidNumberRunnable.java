/*
 * Posted when the PIN request fails with HTTP 400: it closes the progress dialog, unlocks the
 * orientation and alerts the user that the number is invalid.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class InvalidNumberRunnable implements Runnable {
	final PinVerificationHandler handler;

	InvalidNumberRunnable(PinVerificationHandler pinverificationhandler) {
		handler = pinverificationhandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.err_reg_invalid_number));
	}
}
