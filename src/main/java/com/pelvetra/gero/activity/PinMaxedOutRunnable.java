/*
 * Posted when the PIN request fails with HTTP 403: it hides the progress dialog, unlocks the
 * orientation and shows the err_pin_code_maxed_out alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinMaxedOutRunnable implements Runnable {
	final PinVerificationHandler handler;

	PinMaxedOutRunnable(PinVerificationHandler pinverificationhandler) {
		handler = pinverificationhandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.err_pin_code_maxed_out));
	}
}
