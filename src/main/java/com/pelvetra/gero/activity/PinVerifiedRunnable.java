/*
 * After a successful PIN request, closes the progress dialog and unlocks the orientation. It then
 * either shows the verification dialog now or, while the activity is restarting, stores the URI
 * and PIN code so the dialog can be shown later.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class PinVerifiedRunnable implements Runnable {
	final PinVerificationHandler handler;
	final String uri;

	PinVerifiedRunnable(PinVerificationHandler pinverificationhandler,
			String s) {
		handler = pinverificationhandler;
		uri = s;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// while paused, remember the request and show it later
		if (handler.activity.isRestart) {
			handler.activity.showPinDialog = true;
			handler.activity.pinVerificationUri = uri;
			handler.activity.pinMsisdn = handler.pinCode;
		} else {
			handler.activity.showPinDialog = false;
			handler.activity.showPinVerificationDialog(uri, handler.pinCode);
		}
	}
}
