/*
 * Posted by PinVerificationResponseHandler on an HTTP 400 failure. It closes the progress dialog,
 * unlocks orientation and shows the invalid-number registration error to the user.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinInvalidNumberRunnable implements Runnable {
	final PinVerificationResponseHandler handler;

	PinInvalidNumberRunnable(PinVerificationResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		// unlock orientation
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		CTMDialog.showAlertDialog(handler.activity,
			handler.activity.getString(R.string.err_reg_invalid_number));
	}
}
