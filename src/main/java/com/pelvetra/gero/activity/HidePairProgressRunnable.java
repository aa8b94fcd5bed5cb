/*
 * Runs on the UI thread after the pairing login callback reports an error: it closes the progress
 * dialog and lets the system choose the screen orientation again.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class HidePairProgressRunnable implements Runnable {
	final PairCallbackHandler handler;

    HidePairProgressRunnable(PairCallbackHandler paircallbackhandler) {
        handler = paircallbackhandler;
    }

    public final void run() {
        CTMDialog.dismissProgressDialog();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
