/*
 * Runs when the profile fetch fails after login succeeded. It replaces the progress dialog with a
 * message dialog whose listener continues to MainActivity. Orientation stays locked until that
 * listener runs.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ProfileUnavailableRunnable implements Runnable {
	final CtmProfileFetchHandler handler;

	ProfileUnavailableRunnable(CtmProfileFetchHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		CTMDialog.showDialogWithListener(handler.handler.activity, handler.handler.activity
			.getString(R.string.successful_sign_in_but_unable_to_retrieve_profile),
			new ProfileUnavailableDialogListener(this));
	}
}
