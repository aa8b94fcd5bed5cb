/*
 * Leaves login for MainActivity whenever the attached dialog is dismissed, by any means. It uses
 * the same unlock, start and finish steps as GoToMainClickListener.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

final class GoToMainDismissListener implements android.content.DialogInterface.OnDismissListener
{
	final LoginActivity activity;

	GoToMainDismissListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	@Override
	public final void onDismiss(DialogInterface dialoginterface)
	{
		Log.d(".activity.LoginActivity", "oh hay");
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		// Finishing removes login from the back stack, so Back from Main does not return to it.
		activity.finish();
	}
}
