/*
 * Resets PinRequestResponseHandler's activity UI by dismissing progress and unlocking orientation,
 * then shows the error_system_or_generic alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowGenericErrorRunnable implements Runnable {
	final PinRequestResponseHandler owner;

	ShowGenericErrorRunnable(PinRequestResponseHandler pinRequestHandler) {
		owner = pinRequestHandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(R.string.error_system_or_generic));
	}
}
