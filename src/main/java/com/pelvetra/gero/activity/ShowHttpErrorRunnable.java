/*
 * Posted by ActivationPinRequestHandler for any HTTP status other than 400, 403, 404 and 409:
 * dismisses progress, unlocks orientation and shows error_system_or_generic.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowHttpErrorRunnable implements Runnable {
	final ActivationPinRequestHandler owner;

	ShowHttpErrorRunnable(ActivationPinRequestHandler pinrequestresponsehandler) {
		owner = pinrequestresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity
				.getString(R.string.error_system_or_generic));
	}
}
