/*
 * Posted once when the profile fetch after a successful verification fails. It closes the progress
 * dialog and hands orientation back to the system.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class VerifySyncFailureTask implements Runnable {
    final VerifySyncHandler owner;

    VerifySyncFailureTask(VerifySyncHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
