/*
 * Posted by ActivationPinRequestHandler when the failure is not an HttpResponseException; it shows
 * error_system_or_generic, the same text as the HTTP-error case.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowNetworkErrorRunnable implements Runnable {
	final ActivationPinRequestHandler owner;

	ShowNetworkErrorRunnable(ActivationPinRequestHandler pinrequestresponsehandler) {
		owner = pinrequestresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(R.string.error_system_or_generic));
	}
}
