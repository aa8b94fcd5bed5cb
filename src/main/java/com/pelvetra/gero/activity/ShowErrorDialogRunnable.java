/*
 * Dismisses the progress dialog, releases the orientation lock and shows error_system_or_generic
 * on PinRequestResponseHandler's activity, matching that handler's other generic-error runnables.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowErrorDialogRunnable implements Runnable {
	final PinRequestResponseHandler owner;

	ShowErrorDialogRunnable(PinRequestResponseHandler pinRequestHandler) {
		owner = pinRequestHandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(R.string.error_system_or_generic));
	}
}
