/*
 * Posted by VerifyMsisdnHandler when its two-argument failure carries HTTP 400 or 401. It closes
 * the progress dialog, frees orientation and shows the incorrect-pin message, whose dismiss
 * listener reopens pin verification.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class IncorrectPinTask implements Runnable {
    final VerifyMsisdnHandler owner;

    IncorrectPinTask(VerifyMsisdnHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showDialogOnDismiss(this.owner.activity, this.owner.activity.getString(R.string.error_incorrect_pin),
                new IncorrectPinDismissListener(this));
    }
}
