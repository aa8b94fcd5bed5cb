/*
 * Posted by VerifyMsisdnHandler when its one-argument failure carries HTTP 400 or 401. It closes
 * the progress dialog, frees orientation, logs the error and shows the incorrect-pin alert, whose
 * dismissal reopens pin verification.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinErrorTask implements Runnable {
    final VerifyMsisdnHandler owner;

    PinErrorTask(VerifyMsisdnHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Log.d(".activity.MainActivity", "error pin verification!");
        CTMDialog.showDialogOnDismiss(this.owner.activity, this.owner.activity.getString(R.string.error_incorrect_pin),
                new PinErrorDismissListener(this));
    }
}
