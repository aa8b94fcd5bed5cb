/*
 * After a failed LinkedIn login, dismisses the progress dialog and sets the orientation back to
 * unspecified, releasing the lock taken on click.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class LinkedInAuthFailureRunnable implements Runnable
{
	final LinkedInAuthCallback callback;
	
	LinkedInAuthFailureRunnable(LinkedInAuthCallback parent)
	{
		callback = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		callback.clickListener.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
