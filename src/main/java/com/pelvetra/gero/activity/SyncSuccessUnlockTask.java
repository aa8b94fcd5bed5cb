/*
 * Posted after a successful profile fetch in SocialLoginSyncHandler. It closes the progress dialog
 * and frees orientation, reaching the activity through SocialLoginSyncTask and then
 * SocialLoginHandler.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class SyncSuccessUnlockTask implements Runnable {
    final SocialLoginSyncHandler owner;

    SyncSuccessUnlockTask(SocialLoginSyncHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.owner.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
