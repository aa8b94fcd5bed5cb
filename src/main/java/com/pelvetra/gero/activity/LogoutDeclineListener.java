package com.pelvetra.gero.activity;

import android.content.DialogInterface;

/**
 * "Not now" of the location prompt: location reporting stays off (its setting defaults to false),
 * and the dialog just closes. The prompt is not shown again; the settings checkbox can still turn
 * it on.
 */
final class LogoutDeclineListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;

	LogoutDeclineListener(BaseActivity baseactivity)
	{
		activity = baseactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
	}
}
