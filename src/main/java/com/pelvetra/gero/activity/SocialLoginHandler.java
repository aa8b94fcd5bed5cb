/*
 * Handles the reply to a social-provider login. A 200 status posts SocialLoginSyncTask, which
 * clears that provider's stored display preferences and refetches the profile. Any other status
 * posts SocialLoginErrorTask, and a failure posts SocialLoginFailureTask once.
 */
package com.pelvetra.gero.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class SocialLoginHandler extends AsyncHttpResponseHandler {
    final MainActivity activity;
    private boolean errorReported = false;
    /**
     * SocialLoginSyncTask compares this against "facebook", "twitter", "googleplus" and "linkedin"
     * to choose which preferences to clear.
     */
    String provider;

    public SocialLoginHandler(MainActivity activity, String provider) {
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        if (statusCode != 200) {
            this.activity.runOnUiThread(new SocialLoginErrorTask(this));
        } else {
            this.activity.runOnUiThread(new SocialLoginSyncTask(this));
        }
    }

    @Override
    public void onFailure(Throwable e, String responseBody) {
        if (!this.errorReported) {
            this.errorReported = true;
            this.activity.runOnUiThread(new SocialLoginFailureTask(this));
        }
    }
}
