/*
 * Posted once when LoggingLoginHandler reports a failure. It hands orientation back to the system
 * before closing the progress dialog, and shows no alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class LoggingErrorTask implements Runnable {
    final LoggingLoginHandler owner;

    LoggingErrorTask(LoggingLoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.dismissProgressDialog();
    }
}
