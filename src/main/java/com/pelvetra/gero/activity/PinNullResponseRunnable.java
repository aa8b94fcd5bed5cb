/*
 * Posted when handling the PIN verification success response throws NullPointerException. Like the
 * JSON-error case, it only closes the progress dialog and unlocks orientation.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class PinNullResponseRunnable implements Runnable {
	final PinVerificationResponseHandler handler;

	PinNullResponseRunnable(PinVerificationResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		// unlock orientation
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
