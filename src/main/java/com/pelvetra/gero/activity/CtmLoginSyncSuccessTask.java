/*
 * Posted after CtmLoginSyncHandler has passed a successful profile reply to
 * ProfileResponseHandler. It closes the progress dialog and hands screen orientation back to the
 * system without showing any message.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class CtmLoginSyncSuccessTask implements Runnable {
    final CtmLoginSyncHandler owner;

    CtmLoginSyncSuccessTask(CtmLoginSyncHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
