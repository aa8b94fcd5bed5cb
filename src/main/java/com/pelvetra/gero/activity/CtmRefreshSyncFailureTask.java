/*
 * Posted once when the profile fetch that follows a refresh fails. It closes the progress dialog
 * and hands orientation back to the system, with no alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class CtmRefreshSyncFailureTask implements Runnable {
    final CtmRefreshSyncHandler owner;

    CtmRefreshSyncFailureTask(CtmRefreshSyncHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
