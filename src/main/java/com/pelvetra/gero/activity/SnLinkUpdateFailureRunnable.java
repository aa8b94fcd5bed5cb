/*
 * Runs on the first onFailure of the link update that carries a response body: dismisses the
 * dialog, unlocks orientation and shows the generic error alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class SnLinkUpdateFailureRunnable implements Runnable
{
	final SnLinkUpdateHandler handler;
	
	SnLinkUpdateFailureRunnable(SnLinkUpdateHandler parent)
	{
		handler = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    CTMDialog.showAlertDialog(handler.activity, handler.activity.getString(R.string.error_system_or_generic));
	}
}
