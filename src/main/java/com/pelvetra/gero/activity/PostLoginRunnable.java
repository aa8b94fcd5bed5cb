/*
 * UI step after a successful profile fetch on the path that is not withAuth. It closes the
 * progress dialog, unlocks orientation, then asks PINVerificationActivity to show its
 * import-contacts dialog.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class PostLoginRunnable implements Runnable {
	final CtmProfileFetchHandler handler;

	PostLoginRunnable(CtmProfileFetchHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();

		handler.handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		PINVerificationActivity.showImportContactsDialog(handler.handler.activity);
	}
}
