/*
 * Runs first on every sign-in success: dismisses the progress dialog and unlocks screen
 * orientation, so the following steps start from a released UI.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class ResetUiAfterSignInRunnable implements Runnable {
	final SignInResponseHandler owner;

	ResetUiAfterSignInRunnable(SignInResponseHandler signinresponsehandler) {
		owner = signinresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
