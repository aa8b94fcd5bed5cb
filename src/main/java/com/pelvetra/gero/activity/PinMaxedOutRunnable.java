package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinMaxedOutRunnable implements Runnable {
	final PinVerificationHandler handler;

	PinMaxedOutRunnable(PinVerificationHandler pinverificationhandler) {
		handler = pinverificationhandler;
	}

	/**
	 * Shown for HTTP 403: the same cleanup, then the PIN maxed-out message.
	 */
	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(-1);
		CTMDialog.showAlertDialog(handler.activity,
				handler.activity.getString(R.string.err_pin_code_maxed_out));
	}
}
