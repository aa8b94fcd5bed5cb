package com.pelvetra.gero.activity;

import com.pelvetra.gero.util.CTMDialog;

final class PinVerifiedRunnable implements Runnable {
	final PinVerificationHandler handler;
	final String uri;

	PinVerifiedRunnable(PinVerificationHandler pinverificationhandler,
			String s) {
		handler = pinverificationhandler;
		uri = s;
	}

	/**
	 * The dialog and orientation are released either way; the PIN screen opens now or is kept
	 * pending.
	 */
	public final void run() {
		CTMDialog.dismissProgressDialog();
		handler.activity.setRequestedOrientation(-1);
		// while paused, remember the request and show it later
		if (handler.activity.paused) {
			handler.activity.hasPendingPinVerification = true;
			handler.activity.pendingPinUri = uri;
			handler.activity.pendingMsisdn = handler.pinCode;
		} else {
			// Clears any earlier pending flag before showing.
			handler.activity.hasPendingPinVerification = false;
			handler.activity.showPinVerification(uri, handler.pinCode);
		}
	}
}
