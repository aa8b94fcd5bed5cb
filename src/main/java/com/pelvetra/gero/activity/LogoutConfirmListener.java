package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelvetra.gero.constants.LocationBroadcasts;
import com.pelvetra.gero.constants.LocationPrefKeys;
import com.pelvetra.gero.util.Preferences;

/**
 * "Yes" of the location prompt: allows location reporting, as the settings checkbox does, and
 * starts it by broadcast.
 */
final class LogoutConfirmListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;

	LogoutConfirmListener(BaseActivity baseactivity)
	{
		activity = baseactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		Preferences.getInstance(activity).putBoolean(LocationPrefKeys.locationAllowedKey, true);
		activity.sendBroadcast(new Intent(LocationBroadcasts.startLocationAction));
	}
}
