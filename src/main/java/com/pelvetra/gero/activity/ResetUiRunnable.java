/*
 * Posted at the start of ActivationPinRequestHandler.onSuccess to dismiss the progress dialog and
 * let the screen rotate again before the reply is parsed.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class ResetUiRunnable implements Runnable {
	final ActivationPinRequestHandler owner;

	ResetUiRunnable(ActivationPinRequestHandler pinrequestresponsehandler) {
		owner = pinrequestresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
