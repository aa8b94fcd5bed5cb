/*
 * Handles failures delivered through the single-argument onFailure of LoginResponseHandler. It
 * closes the progress dialog and releases the orientation lock. It then shows the no-internet
 * alert for a refused host connection, or the generic error for anything else.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class LoginThrowableFailureRunnable implements Runnable {
	final LoginResponseHandler handler;

	final Throwable e;

	LoginThrowableFailureRunnable(LoginResponseHandler handler, Throwable e) {
		this.handler = handler;
		this.e = e;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		if (e instanceof HttpHostConnectException) {
			CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.err_no_internet));
		} else {
			CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.error_system_or_generic));
		}
	}
}
