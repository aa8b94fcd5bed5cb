/*
 * Opens LoginActivity's edit-MSISDN dialog on the UI thread once the sign-in reply carried a link
 * URL.
 */
package com.pelvetra.gero.activity;

final class ShowSignInCompleteRunnable implements Runnable {
	final SignInResponseHandler owner;

	ShowSignInCompleteRunnable(SignInResponseHandler signinresponsehandler) {
		owner = signinresponsehandler;
	}

	public final void run() {
		owner.activity.showEditMsisdnDialog();
	}
}
