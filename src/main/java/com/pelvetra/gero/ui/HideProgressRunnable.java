package com.pelvetra.gero.ui;

import com.pelvetra.gero.util.CTMDialog;

/**
 * Dismisses the credits progress dialog and unlocks orientation; -1 is
 * SCREEN_ORIENTATION_UNSPECIFIED.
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
		handler.fragment.baseActivity
				.setRequestedOrientation(-1);
	}
}
