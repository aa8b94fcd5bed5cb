/*
 * Runs on the UI thread after a profile update answers with a non-200 status. It closes the
 * progress dialog, releases the orientation lock and shows the generic error alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ErrorDialogTask implements Runnable {

	final ProfileUpdateHandler handler;

	ErrorDialogTask(ProfileUpdateHandler p0) {
		handler = p0;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(handler.activity, handler.activity.getString(R.string.error_system_or_generic));
	}
}
