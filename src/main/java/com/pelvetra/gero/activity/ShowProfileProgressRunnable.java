/*
 * Closes any current progress dialog first so only one is showing. It then locks orientation and
 * shows the retrieving-profile dialog while the profile fetch runs.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowProfileProgressRunnable implements Runnable {
	final LoginResponseHandler handler;

	ShowProfileProgressRunnable(LoginResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		handler.activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(handler.activity,
			handler.activity.getString(R.string.pd_lbl_retrieving_profile));
	}
}
