/*
 * Receives broadcasts for the login screen. An activation-code broadcast stores the code extra on
 * the activity, a finish-login broadcast closes the activity, and other actions are ignored.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LoginReceiver extends BroadcastReceiver
{
	final LoginActivity activity;

	LoginReceiver(LoginActivity loginactivity)
	{
		super();
		activity = loginactivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if ("com.pelvetra.gero.broadcast.activationCodeReceived".equals(intent.getAction()))
		{
			// If the extra is missing, getStringExtra returns null and activationCode becomes
			// null.
			activity.activationCode = intent.getStringExtra("key_activation_code");
		}
		else if ("com.pelvetra.gero.broadcast.finishLogin".equals(intent.getAction()))
		{
			activity.finish();
		}
	}
}
