/*
 * Ends the refresh flow after the failure that carries a response body: dismisses the dialog,
 * unlocks orientation and finishes the activity without setting a result here.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class SnLinkRefreshFailureRunnable implements Runnable
{
	final SnLinkRefreshCallback callback;
	
	SnLinkRefreshFailureRunnable(SnLinkRefreshCallback parent)
	{
		callback = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
        
        callback.handler.handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        callback.handler.handler.activity.finish();
	}
}
