/*
 * Posted by ActivationPinRequestHandler when onSuccess hits a NullPointerException while reading
 * the reply or building the next screen; it resets progress and orientation and shows the generic
 * error.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowNullResponseErrorRunnable implements Runnable {
	final ActivationPinRequestHandler owner;

	ShowNullResponseErrorRunnable(ActivationPinRequestHandler pinrequestresponsehandler) {
		owner = pinrequestresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity
				.getString(R.string.error_system_or_generic));
	}
}
