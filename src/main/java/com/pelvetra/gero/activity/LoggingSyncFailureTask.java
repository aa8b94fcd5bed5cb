/*
 * Posted once when the profile fetch started by LoggingLoginHandler fails. It hands orientation
 * back to the system, closes the progress dialog and then shows the generic system error alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class LoggingSyncFailureTask implements Runnable {
    final LoggingSyncHandler owner;

    LoggingSyncFailureTask(LoggingSyncHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.dismissProgressDialog();
        CTMDialog.showAlertDialog(this.owner.owner.activity, this.owner.owner.activity.getString(R.string.error_system_or_generic));
    }
}
