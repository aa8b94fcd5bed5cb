/*
 * Posted from SignInResponseHandler's two-argument onFailure. It releases the progress dialog and
 * the orientation lock before choosing the alert text from the failure's type.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class ShowSignInFailureRunnable implements Runnable {
	final SignInResponseHandler owner;

	final Throwable error;

	ShowSignInFailureRunnable(SignInResponseHandler signinresponsehandler,
			Throwable throwable) {
		owner = signinresponsehandler;

		error = throwable;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// Only a failed connection to the host maps to err_no_internet; HTTP status errors and
		// every other throwable get the generic message.
		if (error instanceof HttpHostConnectException) {
			CTMDialog.showAlertDialog(owner.activity,
					owner.activity.getString(R.string.err_no_internet));

		} else {
			CTMDialog.showAlertDialog(owner.activity,
					owner.activity.getString(R.string.error_system_or_generic));
		}
	}
}
