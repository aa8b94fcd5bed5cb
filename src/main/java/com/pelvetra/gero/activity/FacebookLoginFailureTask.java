/*
 * Runs on the UI thread after a failed Facebook login. It closes the progress dialog, releases the
 * orientation lock and shows the callback's error text in an alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class FacebookLoginFailureTask implements Runnable
{
	final FacebookLoginCallback callback;
	final String message;

	FacebookLoginFailureTask(FacebookLoginCallback facebookLoginCallback, String string)
	{
		callback = facebookLoginCallback;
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
