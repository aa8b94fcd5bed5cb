package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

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
		// The message is shown as a toast so it outlives the finishing activity; the caller gets RESULT_CANCELED here, not
		// RESULT_OK as on success.
		Toast.makeText(callback.parent.activity.getApplicationContext(), callback.parent.activity.getString(R.string.error_system_or_generic), Toast.LENGTH_LONG).show();
		
		callback.parent.activity.setResult(Activity.RESULT_CANCELED);
		callback.parent.activity.finish();
	}
}
