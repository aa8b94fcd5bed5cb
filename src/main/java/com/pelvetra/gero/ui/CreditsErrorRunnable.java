/*
 * Runs on the UI thread when the credits request fails or its reply cannot be parsed.
 * CreditsResponseHandler posts it at most once for each handler.
 */
package com.pelvetra.gero.ui;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

/**
 * Failure path: dismisses progress, unlocks orientation, then shows the generic error alert.
 */
final class CreditsErrorRunnable implements Runnable {

	final CreditsResponseHandler handler;

	CreditsErrorRunnable(CreditsResponseHandler paramCreditsResponseHandler) {
		this.handler = paramCreditsResponseHandler;
	}

	@Override
	public final void run() {
		handler.fragment.getActivity();
		CTMDialog.dismissProgressDialog();
		// Orientation was locked by CreditsFragment before the request was sent, so this releases
		// it.
		handler.fragment.baseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(handler.fragment
				.getActivity(), handler.fragment
				.getString(R.string.error_system_or_generic));
	}

}
