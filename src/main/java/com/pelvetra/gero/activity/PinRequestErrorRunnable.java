/*
 * Posted for an HTTP failure on the PIN request whose status is not 400, 403, 404 or 409: it hides
 * the progress dialog, unlocks the orientation and shows the generic error.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinRequestErrorRunnable implements Runnable {
	final PinVerificationHandler handler;

	PinRequestErrorRunnable(PinVerificationHandler pinverificationhandler) {
		handler = pinverificationhandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.error_system_or_generic));
	}
}
