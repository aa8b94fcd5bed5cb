package com.pelvetra.gero.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler. It shows the import-contacts prompt, then Main, for the activity held
 * by the task.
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
		task.handler.activity.showImportContactsDialog();
	}
}
