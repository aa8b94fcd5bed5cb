/*
 * Runs on the UI thread after a failed LinkedIn login. It closes the progress dialog, releases the
 * orientation lock and shows the callback's error text in an alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class LinkedInFailureTask implements Runnable
{
	final LinkedInLoginCallback callback;
	final String message;

	LinkedInFailureTask(LinkedInLoginCallback linkedinlogincallback, String string)
	{
		callback = linkedinlogincallback;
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
