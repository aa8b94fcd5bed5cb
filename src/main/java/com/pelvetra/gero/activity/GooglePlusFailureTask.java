/*
 * Runs on the UI thread after a failed Google Plus login. It closes the progress dialog, releases
 * the orientation lock and shows the callback's error text in an alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class GooglePlusFailureTask implements Runnable
{
	final GooglePlusLoginCallback callback;
	final String message;

	GooglePlusFailureTask(GooglePlusLoginCallback googlePlusLoginCallback, String string)
	{
		callback = googlePlusLoginCallback;
		message = string;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		callback.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(callback.activity, message);
	}
}
