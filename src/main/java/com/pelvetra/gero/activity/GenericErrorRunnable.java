/*
 * Runs on the UI thread when the PIN request gets a non-200 status or unparsable JSON: it hides
 * the progress dialog, unlocks the orientation and shows the generic system error alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class GenericErrorRunnable implements Runnable {
	final PinVerificationHandler handler;

    GenericErrorRunnable(PinVerificationHandler pinverificationhandler) {
        handler = pinverificationhandler;
    }

    public final void run() {
        CTMDialog.dismissProgressDialog();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(handler.activity, handler.activity.getString(R.string.error_system_or_generic));
    }
}
