/*
 * Posted by SignInResponseHandler when the reply fails to parse or its success field is not
 * "success": dismisses progress, unlocks orientation and shows the generic error.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowSignInErrorRunnable implements Runnable {
	final SignInResponseHandler owner;

	ShowSignInErrorRunnable(SignInResponseHandler signinresponsehandler) {
		owner = signinresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity,
				owner.activity.getString(R.string.error_system_or_generic));
	}
}
