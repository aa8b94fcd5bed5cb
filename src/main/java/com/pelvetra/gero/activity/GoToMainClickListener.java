/*
 * Dialog button handler that moves the user from login to MainActivity. The button index is not
 * read, so every button using this listener does the same thing.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

final class GoToMainClickListener implements android.content.DialogInterface.OnClickListener
{
	final LoginActivity activity;

	GoToMainClickListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// Releases the orientation lock before leaving. Finishing keeps Back from reopening
		// login.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
