/*
 * Posted by LinkAccountResponseHandler on status 400 or 401. After releasing the progress dialog
 * and orientation, it clears the PIN fragment's entry so it can be typed again, then shows
 * error_incorrect_pin.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowIncorrectPinRunnable implements Runnable {
	final LinkAccountResponseHandler owner;

	ShowIncorrectPinRunnable(LinkAccountResponseHandler linkaccountresponsehandler) {
		owner = linkaccountresponsehandler;
	}

	public final void run() {
		CTMDialog.dismissProgressDialog();
		owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		owner.activity.verifyPinFragment.clearPin();
		CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(R.string.error_incorrect_pin));
	}
}
