package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * OK of the launcher's "migration canceled" alert: reports signed out (arg1 0), so the handler
 * routes to Login.
 */
final class CancelClickListener implements DialogInterface.OnClickListener
{
	final LauncherActivity activity;
	final Handler handler;

	CancelClickListener(LauncherActivity launcheractivity, Handler handler1)
	{
		activity = launcheractivity;
		handler = handler1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		Message message = Message.obtain();
		message.arg1 = 0;
		handler.sendMessage(message);
	}
}
