/*
 * Posted by LoginResponseHandler for HTTP failures with any status other than 400. It closes the
 * progress dialog, unlocks orientation and shows the generic system error alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinServerErrorRunnable implements Runnable {
	final LoginResponseHandler handler;

	PinServerErrorRunnable(LoginResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		CTMDialog.showAlertDialog(handler.activity,
			handler.activity.getString(R.string.error_system_or_generic));
	}
}
