/*
 * Finishes the photo flow once the profile refresh succeeds: unlocks orientation, dismisses the
 * dialog and returns RESULT_OK to the caller.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class PhotoUploadSuccessRunnable implements Runnable
{
	final PhotoUploadCallback callback;
	
	PhotoUploadSuccessRunnable(PhotoUploadCallback parent)
	{
		callback = parent;
	}
	
	@Override
	public final void run()
	{
		callback.parent.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);							
		CTMDialog.dismissProgressDialog();
		
		// The result is set before finish so that the calling activity receives it.
		callback.parent.activity.setResult(Activity.RESULT_OK);
		callback.parent.activity.finish();
	}
}
