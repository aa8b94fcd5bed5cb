/*
 * Runs on the UI thread after the withAuth profile fetch fails. It closes the progress dialog,
 * releases the orientation lock and finishes the PIN verification activity.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class CtmLoginFailureRunnable implements Runnable {
	final WithAuthProfileFetchHandler handler;

	CtmLoginFailureRunnable(WithAuthProfileFetchHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		handler.handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		handler.handler.activity.finish();
	}
}
