/*
 * Runs on the UI thread and swaps in the LinkedIn sign-in progress dialog, clearing and then
 * relocking the orientation. It then starts the account lookup.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.util.CTMDialog;

final class LinkedInSuccessTask implements Runnable
{
	final LinkedInLoginCallback callback;

	LinkedInSuccessTask(LinkedInLoginCallback linkedinlogincallback)
	{
		callback = linkedinlogincallback;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		callback.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		callback.activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(callback.activity, callback.activity.getString(R.string.pd_lbl_signing_in_via_linkedin));
		// The lookup starts only after the dialog is showing, and its reply goes to the activity's
		// requestListener.
		AccountApi.lookupAccount("linkedin", null, callback.activity.requestListener);
	}
}
