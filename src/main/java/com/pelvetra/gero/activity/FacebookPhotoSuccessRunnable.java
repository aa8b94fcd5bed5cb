/*
 * Ends a successful photo request on the UI thread: dismisses the dialog, unlocks orientation,
 * then returns RESULT_OK to the caller and closes the activity.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class FacebookPhotoSuccessRunnable implements Runnable
{
	final FacebookPhotoHandler handler;
	
	FacebookPhotoSuccessRunnable(FacebookPhotoHandler parent)
	{
		handler = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// The result is set before finish so that it is delivered to the calling activity.
		handler.activity.setResult(Activity.RESULT_OK);
		handler.activity.finish();
	}
}
