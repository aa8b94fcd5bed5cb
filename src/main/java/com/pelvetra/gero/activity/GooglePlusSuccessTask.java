/*
 * Runs on the UI thread once a Google Plus token arrives. It closes the old progress dialog,
 * clears and then relocks the orientation, and opens the Google Plus sign-in dialog.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class GooglePlusSuccessTask implements Runnable
{
	final GooglePlusLoginCallback callback;

	GooglePlusSuccessTask(GooglePlusLoginCallback googlePlusLoginCallback)
	{
		callback = googlePlusLoginCallback;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		callback.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		callback.activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(callback.activity, callback.activity.getString(R.string.pd_lbl_signing_in_via_googleplus));
	}
}
