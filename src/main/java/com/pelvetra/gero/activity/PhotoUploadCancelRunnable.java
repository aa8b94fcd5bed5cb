/*
 * Undoes the waiting state after a failed upload request: dismisses the dialog and unlocks
 * orientation, leaving the activity open.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class PhotoUploadCancelRunnable implements Runnable
{
	final PhotoUploadResponseHandler parent;
	
	PhotoUploadCancelRunnable(PhotoUploadResponseHandler parent)
	{
		this.parent = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		parent.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);							
	}
}
