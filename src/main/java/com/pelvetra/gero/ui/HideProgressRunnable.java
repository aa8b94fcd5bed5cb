/*
 * Runs on the UI thread once a credits reply arrives, before parsing. It undoes the progress
 * dialog and orientation lock that CreditsFragment set up before sending the request.
 */
package com.pelvetra.gero.ui;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

/**
 * Dismisses the credits progress dialog and unlocks orientation.
 */
final class HideProgressRunnable implements Runnable {

	final CreditsResponseHandler handler;
	
	HideProgressRunnable(CreditsResponseHandler paramCreditsResponseHandler)
	{
		this.handler = paramCreditsResponseHandler;
	}

	@Override
	public final void run() {
		handler.fragment.getActivity();
		CTMDialog.dismissProgressDialog();
		// Orientation goes back to unspecified so the activity can rotate again.
		handler.fragment.baseActivity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
