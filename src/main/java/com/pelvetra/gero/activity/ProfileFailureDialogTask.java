/*
 * Posted by the two-argument onFailure of GetProfileHandler. It closes the progress dialog,
 * releases the orientation lock and shows a dialog built from the handler's token string.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class ProfileFailureDialogTask implements Runnable
{
	final GetProfileHandler handler;

	ProfileFailureDialogTask(GetProfileHandler getprofilehandler)
	{
		handler = getprofilehandler;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Pressing the dialog button shows the import-contacts prompt on the same activity.
		CTMDialog.showDialogWithListener(handler.activity, handler.token, new RetryProfileClickListener(this));
	}
}
