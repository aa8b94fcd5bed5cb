/*
 * Posted when the login success body is not valid JSON. It closes the progress dialog and unlocks
 * orientation without showing the user any message.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class LoginErrorRunnable implements Runnable {
	final LoginResponseHandler handler;

	LoginErrorRunnable(LoginResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		// dismiss dialog
		CTMDialog.dismissProgressDialog();

		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
