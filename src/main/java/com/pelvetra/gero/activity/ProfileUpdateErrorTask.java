/*
 * Runs on the UI thread after a failed profile update. It closes the progress dialog, releases the
 * orientation lock and shows an alert chosen from the failure.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class ProfileUpdateErrorTask implements Runnable {

	final ProfileUpdateHandler handler;
	final Throwable error;

	ProfileUpdateErrorTask(ProfileUpdateHandler p0, Throwable p1) {
		handler = p0;
		error = p1;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// A refused host connection shows the no-internet message. Any other throwable, including
		// null, shows the generic error.
		if (error instanceof HttpHostConnectException)
			CTMDialog.showAlertDialog(handler.activity, handler.activity.getString(R.string.err_no_internet));
		else
			CTMDialog.showAlertDialog(handler.activity, handler.activity.getString(R.string.error_system_or_generic));
	}
}
