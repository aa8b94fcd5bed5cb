/*
 * Receives the profile-details reply requested by LoggingLoginHandler. On success,
 * ProfileResponseHandler processes the reply and then LoggingSyncSuccessTask is posted. On
 * failure, LoggingSyncFailureTask is posted once and the superclass failure handling is skipped.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class LoggingSyncHandler extends ProfileResponseHandler {
    final LoggingLoginHandler owner;
    private boolean errorReported = false;

    LoggingSyncHandler(LoggingLoginHandler owner, Preferences preferences, Context context) {
        super(preferences, context);
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        super.onSuccess(statusCode, responseBody);
        this.owner.activity.runOnUiThread(new LoggingSyncSuccessTask(this));
    }

    @Override
    public void onFailure(Throwable e, String responseBody) {
        if (!this.errorReported) {
            this.errorReported = true;
            this.owner.activity.runOnUiThread(new LoggingSyncFailureTask(this));
        }
    }
}
