/*
 * Receives the profile-details reply requested by CtmRefreshHandler. On success,
 * ProfileResponseHandler processes the reply and then CtmRefreshSyncSuccessTask is posted. On
 * failure, CtmRefreshSyncFailureTask is posted once and the superclass is not called.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class CtmRefreshSyncHandler extends ProfileResponseHandler {
    final CtmRefreshHandler owner;
    /**
     * Guards onFailure so that repeated failures post only one UI task.
     */
    private boolean errorReported = false;

    CtmRefreshSyncHandler(CtmRefreshHandler owner, Preferences preferences, Context context) {
        super(preferences, context);
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        super.onSuccess(statusCode, responseBody);
        this.owner.activity.runOnUiThread(new CtmRefreshSyncSuccessTask(this));
    }

    @Override
    public void onFailure(Throwable e, String responseBody) {
        if (!this.errorReported) {
            this.errorReported = true;
            this.owner.activity.runOnUiThread(new CtmRefreshSyncFailureTask(this));
        }
    }
}
