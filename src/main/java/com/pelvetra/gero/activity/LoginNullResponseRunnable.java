/*
 * Posted when the login success handler catches a NullPointerException. It only closes the
 * progress dialog and unlocks orientation, and it shows no message.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class LoginNullResponseRunnable implements Runnable {
	final LoginResponseHandler handler;

	LoginNullResponseRunnable(LoginResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
