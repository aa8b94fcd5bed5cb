/*
 * Posted by ActivationPinRequestHandler on HTTP 403: closes the progress dialog, unlocks
 * orientation and shows err_pin_code_maxed_out instead of the generic error.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowForbiddenErrorRunnable implements Runnable {
	final ActivationPinRequestHandler owner;

	ShowForbiddenErrorRunnable(ActivationPinRequestHandler pinrequestresponsehandler) {
		owner = pinrequestresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(R.string.err_pin_code_maxed_out));
	}
}
