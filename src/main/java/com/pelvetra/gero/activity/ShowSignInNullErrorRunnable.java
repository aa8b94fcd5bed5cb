/*
 * Posted by SignInResponseHandler when onSuccess hits a NullPointerException: dismisses progress,
 * unlocks orientation and shows error_system_or_generic.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowSignInNullErrorRunnable implements Runnable {
	final SignInResponseHandler owner;

	ShowSignInNullErrorRunnable(SignInResponseHandler signinresponsehandler) {
		owner = signinresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(owner.activity, owner.activity
				.getString(R.string.error_system_or_generic));
	}
}
