/*
 * Posted when the PIN request fails with a throwable that is not an HttpResponseException: it
 * hides the progress dialog, unlocks the orientation and shows the generic system error.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinNetworkErrorRunnable implements Runnable {
	final PinVerificationHandler handler;

	PinNetworkErrorRunnable(PinVerificationHandler pinverificationhandler) {
		handler = pinverificationhandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.error_system_or_generic));
	}
}
