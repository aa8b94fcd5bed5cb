/*
 * Posted by LinkAccountResponseHandler on success: hides the PIN fragment's progress and the
 * progress dialog, then locks the current orientation again for the profile retrieval that
 * follows.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.util.CTMDialog;

final class HideLinkProgressRunnable implements Runnable {
	final LinkAccountResponseHandler owner;

	HideLinkProgressRunnable(LinkAccountResponseHandler linkaccountresponsehandler) {
		owner = linkaccountresponsehandler;
	}

	public final void run() {
		owner.activity.verifyPinFragment.setProgressVisible(false);
		CTMDialog.dismissProgressDialog();
		owner.activity.lockCurrentOrientation();
	}
}
