/*
 * Handles the reply to a refresh request. Any success callback fetches profile details with the
 * stored user id and token, and CtmRefreshSyncHandler gets that reply. Both failure overloads
 * share one flag, so only the first failure of either kind posts an error task.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

final class CtmRefreshHandler extends AsyncHttpResponseHandler {
    final MainActivity activity;
    private boolean errorReported = false;

    CtmRefreshHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this delegates to the one-argument constructor.
     */
    CtmRefreshHandler(MainActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        // The status code is not checked, unlike in CtmLoginHandler, so any success callback
        // starts the fetch; missing preferences become empty strings.
        ProfileApi.fetchProfileDetails(Preferences.getInstance(this.activity).getString("key_ctm_userId", ""),
                Preferences.getInstance(this.activity).getString("key_ctm_token", ""),
                new CtmRefreshSyncHandler(this, Preferences.getInstance(this.activity), this.activity.getApplicationContext()));
    }

    @Override
    public void onFailure(Throwable e) {
        if (!this.errorReported) {
            this.errorReported = true;
            this.activity.runOnUiThread(new CtmRefreshFailureTask(this));
        }
    }

    @Override
    public void onFailure(Throwable e, String returnMsg) {
        if (!this.errorReported) {
            this.errorReported = true;
            this.activity.runOnUiThread(new CtmRefreshErrorTask(this));
        }
    }
}
