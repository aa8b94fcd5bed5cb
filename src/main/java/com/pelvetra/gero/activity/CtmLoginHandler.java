/*
 * Handles the reply to a login request. A 200 status starts a profile-details fetch with the
 * stored user id and token, and CtmLoginSyncHandler gets that reply. Any other status posts
 * CtmLoginErrorTask, and a transport failure posts NetworkErrorTask once.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

final class CtmLoginHandler extends AsyncHttpResponseHandler {
    final MainActivity activity;
    /**
     * Set on the first failure, so a later onFailure call neither calls the superclass nor posts
     * another error dialog.
     */
    private boolean errorReported = false;

    CtmLoginHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this builds the same handler as the one-argument constructor.
     */
    CtmLoginHandler(MainActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        if (statusCode != 200) {
            this.activity.runOnUiThread(new CtmLoginErrorTask(this));
        } else {
            // Missing preference values default to empty strings, so the fetch is made even when
            // no user id or token is stored.
            ProfileApi.fetchProfileDetails(Preferences.getInstance(this.activity).getString("key_ctm_userId", ""),
                    Preferences.getInstance(this.activity).getString("key_ctm_token", ""),
                    new CtmLoginSyncHandler(this, Preferences.getInstance(this.activity), this.activity.getApplicationContext()));
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if (!this.errorReported) {
            this.errorReported = true;
            super.onFailure(error, content);
            this.activity.runOnUiThread(new NetworkErrorTask(this, error));
        }
    }
}
