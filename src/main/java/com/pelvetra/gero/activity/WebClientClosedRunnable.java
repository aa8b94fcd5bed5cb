/*
 * Ends the waiting state when the user closes the login web client: dismisses the dialog, unlocks
 * orientation and shows an alert saying the web client was closed.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class WebClientClosedRunnable implements Runnable
{
	final EditSnLinkActivity activity;
	
	WebClientClosedRunnable(EditSnLinkActivity parent)
	{
		activity = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	
		CTMDialog.showAlertDialog(activity, activity.getString(R.string.error_webclient_closed_by_user));
	}
}
