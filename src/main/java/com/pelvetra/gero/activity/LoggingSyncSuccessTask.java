/*
 * Posted after a successful profile fetch in LoggingSyncHandler. It hands orientation back to the
 * system and closes the progress dialog, showing no message.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class LoggingSyncSuccessTask implements Runnable {
    final LoggingSyncHandler owner;

    LoggingSyncSuccessTask(LoggingSyncHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.dismissProgressDialog();
    }
}
