/*
 * Posted when the PIN verification success body is not valid JSON. It only closes the progress
 * dialog and unlocks orientation, and it shows the user no message.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class PinJsonErrorRunnable implements Runnable {
	final PinVerificationResponseHandler handler;

	PinJsonErrorRunnable(PinVerificationResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		// unlock orientation
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
