/*
 * Reports a login failure that did not come as an HTTP status error. It closes the progress dialog
 * and unlocks orientation, then shows an alert chosen by the exception type.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class LoginFailureRunnable implements Runnable {
	final LoginResponseHandler handler;

	final Throwable e;

	LoginFailureRunnable(LoginResponseHandler handler, Throwable e) {
		this.handler = handler;
		this.e = e;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// A refused host connection maps to the no-internet message; any other throwable gets the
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
