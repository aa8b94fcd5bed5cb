/*
 * Posted by PinVerificationResponseHandler for HTTP status failures other than 400, 404 and 409.
 * It closes the progress dialog, unlocks orientation and shows an alert chosen from the throwable.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class PinFailureRunnable implements Runnable {
	final PinVerificationResponseHandler handler;

	final Throwable e;

	PinFailureRunnable(PinVerificationResponseHandler handler, Throwable e) {
		this.handler = handler;
		this.e = e;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		// unlock orientation
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// A refused host connection gets the no-internet text; any other throwable gets the
		// generic system error.
		if (e instanceof HttpHostConnectException) {
			CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.err_no_internet));
		} else {
			CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.error_system_or_generic));
		}
	}
}
