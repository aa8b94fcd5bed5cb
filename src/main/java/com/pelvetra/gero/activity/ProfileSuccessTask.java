/*
 * Runs on the UI thread after the profile loads. It closes the progress dialog, releases the
 * orientation lock and goes straight to the import-contacts prompt.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class ProfileSuccessTask implements Runnable
{
	final GetProfileHandler handler;

	ProfileSuccessTask(GetProfileHandler getprofilehandler)
	{
		handler = getprofilehandler;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		handler.activity.showImportContactsDialog();
	}
}
