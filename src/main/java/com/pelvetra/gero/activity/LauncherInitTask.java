/*
 * Sleeps two seconds, then picks the launch destination and sends it to the handler as arg1: 1 for
 * Main, 0 for Login. When the user is not logged in but a session row exists, it hands off to
 * MigrationStartRunnable and sends no message.
 */
package com.pelvetra.gero.activity;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.util.Preferences;

final class LauncherInitTask implements Runnable
{
	final LauncherActivity activity;
	Handler				 handler;

	LauncherInitTask(LauncherActivity launcheractivity, Handler handler1)
	{
		activity = launcheractivity;
		handler = handler1;
	}

	@Override
	public final void run()
	{
		try
		{
			// An interrupt only cuts the pause short; the routing still runs.
			Thread.sleep(2000L);
		}
		catch (InterruptedException interruptedexception) { }
		Preferences preferences = Preferences.getInstance(activity);
		if (!preferences.isLoggedIn())
		{
			Cursor cursor = ChatDbHelper.getInstance(activity).getSession();
			// A null cursor is treated like an empty one and falls through to the Login message.
			if (cursor != null)
			{
				boolean hasSession = cursor.getCount() > 0;
				// Closed before either branch returns, so the cursor is released on both paths.
				cursor.close();
				// A row of the legacy session table starts the account migration instead; its
				// result (10000) reaches LauncherActivity.onActivityResult.
				if (hasSession)
				{
					activity.runOnUiThread(new MigrationStartRunnable(activity));
					return;
				}
			}
			Message message = Message.obtain();
			message.arg1 = 0;
			handler.sendMessage(message);
			return;
		}
		else
		{
			int i;
			Message message;
			if (preferences.isLoggedIn())
			{
				i = 1;
			}
			else
			{
				i = 0;
			}
			message = Message.obtain();
			message.arg1 = i;
			handler.sendMessage(message);
			return;
		}
	}
}
