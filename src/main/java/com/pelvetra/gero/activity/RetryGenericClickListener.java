package com.pelvetra.gero.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler. It calls LoginActivity.getProfile again for the activity held by the
 * task.
 */
final class RetryGenericClickListener implements android.content.DialogInterface.OnClickListener
{
	final ProfileFailureRetryTask task;

	RetryGenericClickListener(ProfileFailureRetryTask profilefailureretrytask)
	{
		task = profilefailureretrytask;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		LoginActivity.getProfile(task.handler.activity);
	}
}
