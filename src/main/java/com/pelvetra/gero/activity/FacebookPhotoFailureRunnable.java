/*
 * Runs on the UI thread after a failed photo request, dismissing the progress dialog and setting
 * the orientation back to unspecified so the screen can rotate again.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class FacebookPhotoFailureRunnable implements Runnable
{
	final FacebookPhotoHandler handler;
	
	FacebookPhotoFailureRunnable(FacebookPhotoHandler parent)
	{
		handler = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
