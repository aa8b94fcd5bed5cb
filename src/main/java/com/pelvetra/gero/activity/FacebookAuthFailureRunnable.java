/*
 * After a failed Facebook login, dismisses the progress dialog and sets the requested orientation
 * back to unspecified, undoing the lock taken when the link button was clicked.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class FacebookAuthFailureRunnable implements Runnable
{
	final FacebookAuthCallback callback;
	
	FacebookAuthFailureRunnable(FacebookAuthCallback parent)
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
