/*
 * Posted by PinVerificationResponseHandler when a failure is not an HttpResponseException. It
 * closes the progress dialog, unlocks orientation and shows the generic system error alert without
 * looking at the cause.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinGenericErrorRunnable implements Runnable {
	final PinVerificationResponseHandler handler;

	PinGenericErrorRunnable(PinVerificationResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		// unlock orientation
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		CTMDialog.showAlertDialog(handler.activity,
			handler.activity.getString(R.string.error_system_or_generic));
	}
}
