/*
 * Posted by LinkAccountResponseHandler when the failure is not an HttpResponseException: dismisses
 * progress, unlocks orientation and shows the error_system_or_generic alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowLinkGenericErrorRunnable implements Runnable {
	final LinkAccountResponseHandler owner;

	ShowLinkGenericErrorRunnable(LinkAccountResponseHandler linkaccountresponsehandler) {
		owner = linkaccountresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(R.string.error_system_or_generic));
	}
}
