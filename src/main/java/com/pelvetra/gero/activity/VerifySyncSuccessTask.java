/*
 * Posted after a successful profile fetch that follows verification. It closes the progress dialog
 * and releases the orientation lock that ProfileLoadingTask set.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class VerifySyncSuccessTask implements Runnable {
    final VerifySyncHandler owner;

    VerifySyncSuccessTask(VerifySyncHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
