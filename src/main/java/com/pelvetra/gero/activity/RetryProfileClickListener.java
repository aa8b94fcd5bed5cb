package com.pelvetra.gero.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler. It shows the import-contacts prompt, then Main, for the activity held
 * by the task.
 */
final class RetryProfileClickListener implements android.content.DialogInterface.OnClickListener
{
	final ProfileFailureDialogTask task;

	RetryProfileClickListener(ProfileFailureDialogTask profilefailuredialogtask)
	{
		task = profilefailuredialogtask;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		task.handler.activity.showImportContactsDialog();
	}
}
