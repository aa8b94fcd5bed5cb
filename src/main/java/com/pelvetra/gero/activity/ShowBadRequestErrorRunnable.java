/*
 * Posted by ActivationPinRequestHandler on HTTP 400: dismisses the progress dialog, unlocks
 * orientation and then shows the err_reg_invalid_number message.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowBadRequestErrorRunnable implements Runnable {
	final ActivationPinRequestHandler owner;

	ShowBadRequestErrorRunnable(
			ActivationPinRequestHandler pinrequestresponsehandler) {
		owner = pinrequestresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity,
				owner.activity.getString(R.string.err_reg_invalid_number));
	}
}
