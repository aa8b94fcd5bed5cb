/*
 * Runs on the UI thread when the login callback reports that resolution has started: it closes the
 * progress dialog and lets the system choose the screen orientation again.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class DismissLoadingRunnable implements Runnable {
	final ProgressCallbackHandler handler;
    DismissLoadingRunnable(ProgressCallbackHandler progresscallbackhandler) {
        handler = progresscallbackhandler;
    }

    public final void run() {
        CTMDialog.dismissProgressDialog();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
