/*
 * Runs on the UI thread after a successful profile update, closing the progress dialog and
 * releasing the orientation lock.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class ProfileUpdateSuccessTask implements Runnable {

	final ProfileUpdateHandler handler;

	ProfileUpdateSuccessTask(ProfileUpdateHandler p0) {
		handler = p0;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
