/*
 * Posted after a successful profile fetch that follows a refresh. It closes the progress dialog
 * and hands screen orientation back to the system, showing no message.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class CtmRefreshSyncSuccessTask implements Runnable {
    final CtmRefreshSyncHandler owner;

    CtmRefreshSyncSuccessTask(CtmRefreshSyncHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
