/*
 * Ends the refresh flow after a successful profile fetch: dismisses the dialog, unlocks
 * orientation and finishes the activity, calling no setResult here.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class SnLinkRefreshSuccessRunnable implements Runnable
{
	final SnLinkRefreshCallback callback;
	
	SnLinkRefreshSuccessRunnable(SnLinkRefreshCallback parent)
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
