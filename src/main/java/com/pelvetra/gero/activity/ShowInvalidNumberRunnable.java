/*
 * For PinRequestResponseHandler's activity: dismisses progress, unlocks orientation and then shows
 * the err_reg_invalid_number alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowInvalidNumberRunnable implements Runnable {
	final PinRequestResponseHandler owner;

	ShowInvalidNumberRunnable(PinRequestResponseHandler pinRequestHandler) {
		owner = pinRequestHandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(R.string.err_reg_invalid_number));
	}
}
