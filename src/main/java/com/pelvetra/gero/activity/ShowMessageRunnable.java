/*
 * Shows a login error on the UI thread: it closes the progress dialog, unlocks the orientation and
 * displays the error text exactly as the callback supplied it.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class ShowMessageRunnable implements Runnable {
	final StringCallbackHandler handler;
    final String message;

    ShowMessageRunnable(StringCallbackHandler s, String s1) {
        handler = s;
        message = s1;
    }

    public final void run() {
        CTMDialog.dismissProgressDialog();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(handler.activity, message);
    }
}
