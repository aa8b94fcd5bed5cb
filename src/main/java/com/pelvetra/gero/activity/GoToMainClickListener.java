package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Leaves login for MainActivity when the dialog button is pressed.
 */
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
		// -1 releases the orientation lock before leaving. Finishing keeps Back from reopening
		// login.
		activity.setRequestedOrientation(-1);
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
