package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * OK of the launcher's "migration complete" alert: stores the credentials that the migration page
 * returned, and the handler then routes to Main or Login.
 */
final class RetryClickListener implements DialogInterface.OnClickListener
{
	final LauncherActivity activity;
	final Handler handler;
	final String userId;
	final String token;

	RetryClickListener(LauncherActivity launcheractivity, Handler handler1, String s, String s1)
	{
		activity = launcheractivity;
		handler = handler1;
		userId = s;
		token = s1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		LauncherActivity.saveCredentials(activity, handler, userId, token);
	}
}
