/*
 * Routes the launcher from its message. A positive arg1 opens MainActivity, and zero or a negative
 * value opens LoginActivity. The launcher finishes either way, and returning true marks the
 * message as handled.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LauncherHandlerCallback implements Handler.Callback
{
	final LauncherActivity activity;

	LauncherHandlerCallback(LauncherActivity launcheractivity)
	{
		activity = launcheractivity;
	}

	@Override
	public final boolean handleMessage(Message message)
	{
		int i = message.arg1;
		Intent intent = null;
		if (i > 0)
		{
			intent = new Intent(activity, MainActivity.class);
		}
		else
		{
			intent = new Intent(activity, LoginActivity.class);
		}
		activity.startActivity(intent);
		activity.finish();
		return true;
	}
}
