/*
 * Runs after the sign-in credentials are stored: locks the current orientation and shows the
 * pd_lbl_retrieving_profile progress dialog, which the later reset runnables release.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowSignInProfileRunnable implements Runnable {
	final SignInResponseHandler owner;

	ShowSignInProfileRunnable(SignInResponseHandler signinresponsehandler) {
		owner = signinresponsehandler;
	}

	public final void run() {
		owner.activity.lockCurrentOrientation();

		CTMDialog.showProgressDialog(owner.activity,
				owner.activity.getString(R.string.pd_lbl_retrieving_profile));
	}
}
