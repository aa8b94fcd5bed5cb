/*
 * Posted by the pair result handler when login fails: it hides the progress dialog and sets the
 * requested orientation back to unspecified.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class HideProgressOnFailRunnable implements Runnable {
	final PairResultHandler handler;

    HideProgressOnFailRunnable(PairResultHandler pairresulthandler) {
        handler = pairresulthandler;
    }

    public final void run() {
        CTMDialog.dismissProgressDialog();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
