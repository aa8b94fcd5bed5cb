/*
 * Receives the profile-details reply that CtmLoginHandler requests after a 200 login. On success,
 * ProfileResponseHandler processes the reply first, and this class then posts a UI task that
 * closes the progress dialog and frees orientation.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class CtmLoginSyncHandler extends ProfileResponseHandler {
    final CtmLoginHandler owner;

    CtmLoginSyncHandler(CtmLoginHandler owner, Preferences preferences, Context context) {
        super(preferences, context);
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        super.onSuccess(statusCode, responseBody);
        this.owner.activity.runOnUiThread(new CtmLoginSyncSuccessTask(this));
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // Unlike onSuccess, the UI task is queued before the superclass handles the failure.
        this.owner.activity.runOnUiThread(new CtmLoginSyncFailureTask(this));
        super.onFailure(error, content);
    }
}
