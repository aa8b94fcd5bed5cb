package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PhotoUploadFailureRunnable implements Runnable
{
	final PhotoUploadCallback callback;
	
	PhotoUploadFailureRunnable(PhotoUploadCallback parent)
	{
		callback = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		callback.parent.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);							
		// The alert is requested just before finishing; the caller gets RESULT_CANCELED here, not
		// RESULT_OK as on success.
		CTMDialog.showAlertDialog(callback.parent.activity, callback.parent.activity.getString(R.string.error_system_or_generic));
		
		callback.parent.activity.setResult(Activity.RESULT_CANCELED);
		callback.parent.activity.finish();
	}
}
