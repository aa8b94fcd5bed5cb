package com.pelvetra.gero.ui;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

/**
 * Failure path: dismisses progress, unlocks orientation with -1 (unspecified), then shows the
 * generic error alert.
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
		handler.fragment.baseActivity.setRequestedOrientation(-1);
		CTMDialog.showAlertDialog(handler.fragment
				.getActivity(), handler.fragment
				.getString(R.string.error_system_or_generic));
	}

}
