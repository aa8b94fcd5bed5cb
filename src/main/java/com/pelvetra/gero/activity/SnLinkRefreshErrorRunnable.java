/*
 * Ends the refresh flow after the single-argument failure: dismisses the dialog, unlocks
 * orientation and finishes the activity without calling setResult here.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class SnLinkRefreshErrorRunnable implements Runnable
{
	final SnLinkRefreshCallback callback;
	
	SnLinkRefreshErrorRunnable(SnLinkRefreshCallback parent)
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
