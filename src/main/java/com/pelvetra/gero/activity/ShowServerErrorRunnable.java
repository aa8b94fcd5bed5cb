/*
 * For PinRequestResponseHandler's activity: dismisses progress, releases the orientation lock and
 * shows the error_system_or_generic alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowServerErrorRunnable implements Runnable {
	final PinRequestResponseHandler owner;

	ShowServerErrorRunnable(PinRequestResponseHandler pinRequestHandler) {
		owner = pinRequestHandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(R.string.error_system_or_generic));
	}
}
