/*
 * Runs on the UI thread after the progress callback reports a login error: it hides the progress
 * dialog and sets the requested orientation back to unspecified so the screen can rotate again.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class DismissProgressRunnable implements Runnable {
	final ProgressCallbackHandler handler;

    DismissProgressRunnable(ProgressCallbackHandler progresscallbackhandler) {
        handler = progresscallbackhandler;
    }

    public final void run() {
        CTMDialog.dismissProgressDialog();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
