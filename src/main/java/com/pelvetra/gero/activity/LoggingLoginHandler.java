/*
 * Handles the reply to a login request and logs the body. Any success callback, whatever its
 * status, fetches profile details with the stored user id and token, and LoggingSyncHandler gets
 * that reply. Each failure logs its body, but only the first posts LoggingErrorTask.
 */
package com.pelvetra.gero.activity;

import android.util.Log;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

final class LoggingLoginHandler extends AsyncHttpResponseHandler {
    final MainActivity activity;
    private boolean errorReported = false;

    LoggingLoginHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this delegates to the one-argument constructor.
     */
    LoggingLoginHandler(MainActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        Log.d(".activity.MainActivity", responseBody);
        ProfileApi.fetchProfileDetails(Preferences.getInstance(this.activity).getString("key_ctm_userId", ""),
                Preferences.getInstance(this.activity).getString("key_ctm_token", ""),
                new LoggingSyncHandler(this, Preferences.getInstance(this.activity), this.activity.getApplicationContext()));
    }

    @Override
    public void onFailure(Throwable e, String responseBody) {
        Log.d(".activity.MainActivity", "error response: " + responseBody);
        if (!this.errorReported) {
            this.errorReported = true;
            this.activity.runOnUiThread(new LoggingErrorTask(this));
        }
    }
}
