/*
 * Posted from SignInResponseHandler's one-argument onFailure. It releases the progress dialog and
 * the orientation lock and logs the error. It then shows a no-internet alert when the host could
 * not be reached, or the generic error otherwise.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class LogSignInFailureRunnable implements Runnable {
	final SignInResponseHandler owner;

	final Throwable error;

	LogSignInFailureRunnable(SignInResponseHandler signinresponsehandler,
			Throwable throwable) {
		owner = signinresponsehandler;

		error = throwable;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// HttpHostConnectException signals that the TCP connection to the server failed, so it is
		// the only case mapped to err_no_internet.
		if (error instanceof HttpHostConnectException) {
			Log.i(".activity.LoginActivity", "HttpHostConnectException");
			Log.d(".activity.LoginActivity", "error.getMessage() : "
					+ error.getMessage());
			CTMDialog.showAlertDialog(owner.activity,
					owner.activity.getString(R.string.err_no_internet));

		} else {
			Log.d(".activity.LoginActivity", "error : " + error);
			Log.d(".activity.LoginActivity",
					"error.getMessage() : " + error.getMessage());

			CTMDialog.showAlertDialog(owner.activity,
					owner.activity.getString(R.string.error_system_or_generic));
		}
	}
}
