/*
 * After a failed Google+ login, dismisses any progress dialog and sets the requested orientation
 * back to unspecified, undoing the lock taken on click.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class GooglePlusAuthFailureRunnable implements Runnable
{
	final GooglePlusAuthCallback callback;
	
	GooglePlusAuthFailureRunnable(GooglePlusAuthCallback parent)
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
