/*
 * Posted when Google Plus sign-in starts a resolution. It closes the progress dialog and releases
 * the orientation lock without showing any alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class GooglePlusCancelTask implements Runnable
{
	final GooglePlusLoginCallback callback;

	GooglePlusCancelTask(GooglePlusLoginCallback googlepluslogincallback)
	{
		callback = googlepluslogincallback;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		callback.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
