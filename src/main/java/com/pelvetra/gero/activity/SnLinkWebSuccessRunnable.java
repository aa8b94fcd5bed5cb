/*
 * After a web link reply with status 200, dismisses the dialog and unlocks orientation, leaving
 * the activity open.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class SnLinkWebSuccessRunnable implements Runnable
{
	final SnLinkWebHandler handler;
	
	SnLinkWebSuccessRunnable(SnLinkWebHandler parent)
	{
		handler = parent;
	}
	
	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
