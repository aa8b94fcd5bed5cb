/*
 * Posted by LinkAccountResponseHandler for HTTP failures other than 400 and 401. It releases the
 * progress dialog and the orientation lock, then picks the alert text from the stored throwable.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class ShowLinkFailureRunnable implements Runnable {
	final LinkAccountResponseHandler owner;
	final Throwable error;

	ShowLinkFailureRunnable(LinkAccountResponseHandler linkaccountresponsehandler,
			Throwable throwable) {
		owner = linkaccountresponsehandler;

		error = throwable;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// handle internet connection errors.
		if (error instanceof HttpHostConnectException) {
			// A failed connection to the host gets err_no_internet; any other throwable gets
			// error_system_or_generic.
			CTMDialog.showAlertDialog(owner.activity,
					owner.activity.getString(R.string.err_no_internet));

		} else {
			CTMDialog.showAlertDialog(owner.activity, owner.activity
					.getString(R.string.error_system_or_generic));
		}
	}
}
