/*
 * Posted after a PIN verification reply parses successfully and pinVerificationUri has been
 * updated. It only closes the progress dialog and unlocks orientation.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class PinVerifiedHideProgressRunnable implements Runnable {
	final PinVerificationResponseHandler handler;

	PinVerifiedHideProgressRunnable(PinVerificationResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		// dismiss the dialog
		CTMDialog.dismissProgressDialog();

		// unlock orientation
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
