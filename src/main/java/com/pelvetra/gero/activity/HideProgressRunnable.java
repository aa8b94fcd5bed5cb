/*
 * Clears the progress indicators on PinRequestResponseHandler's activity and releases the
 * orientation lock. editMsisdnFragment may be null, so its progress is hidden only when it exists;
 * the dialog is dismissed regardless.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class HideProgressRunnable implements Runnable {
	final PinRequestResponseHandler owner;

	HideProgressRunnable(PinRequestResponseHandler pinRequestHandler) {
		owner = pinRequestHandler;
	}

	public final void run() {
		if (owner.activity.editMsisdnFragment != null) {
			owner.activity.editMsisdnFragment.setProgressVisible(false);
		}
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
