/*
 * Receives the profile-details reply requested by SocialLoginSyncTask. Both callbacks let
 * ProfileResponseHandler handle the reply first and then post a task that closes the progress
 * dialog and frees orientation. Each failure call posts its own task.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class SocialLoginSyncHandler extends ProfileResponseHandler {
    final SocialLoginSyncTask owner;

    SocialLoginSyncHandler(SocialLoginSyncTask owner, Preferences preferences, Context context) {
        super(preferences, context);
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        super.onSuccess(statusCode, body);
        this.owner.owner.activity.runOnUiThread(new SyncSuccessUnlockTask(this));
    }

    @Override
    public void onFailure(Throwable e, String body) {
        super.onFailure(e, body);
        this.owner.owner.activity.runOnUiThread(new SyncFailureUnlockTask(this));
    }
}
