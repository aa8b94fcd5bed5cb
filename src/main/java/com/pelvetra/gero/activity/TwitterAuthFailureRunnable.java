/*
 * After a failed Twitter login, dismisses the progress dialog and sets the orientation back to
 * unspecified, undoing the lock taken on click.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class TwitterAuthFailureRunnable implements Runnable
{
	final TwitterAuthCallback callback;
	
	TwitterAuthFailureRunnable(TwitterAuthCallback parent)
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
