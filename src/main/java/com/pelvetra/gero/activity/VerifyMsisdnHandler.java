/*
 * Handles the reply to a phone-number verification that carries a pin. A 200 success marks the
 * number verified, posts ProfileLoadingTask and fetches profile details through VerifySyncHandler;
 * any other success status posts VerifyErrorTask. Each failure overload clears the verified flag
 * and picks a UI task from the error. HTTP 400 or 401 means an incorrect pin, another HTTP status
 * a generic or server error, and anything else an unknown or plain failure.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

final class VerifyMsisdnHandler extends AsyncHttpResponseHandler {
    final MainActivity activity;
    /**
     * msisdn and pin are kept so the pin-error dismiss listeners can reopen pin verification with
     * the same values.
     */
    String msisdn;
    String pin;
    /**
     * Both failure overloads share this flag, so once either has run, neither posts another task.
     */
    private boolean failed = false;

    public VerifyMsisdnHandler(MainActivity activity, String phoneNumber, String pin) {
        this.activity = activity;
        this.msisdn = phoneNumber;
        this.pin = pin;
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        Preferences pf = Preferences.getInstance(this.activity);
        // A non-200 success leaves key_profile_msisdn_verified unchanged.
        if (statusCode != 200) {
            this.activity.runOnUiThread(new VerifyErrorTask(this));
            return;
        }
        pf.putBoolean("key_profile_msisdn_verified", true);
        // This is queued before the fetch starts; the VerifySync tasks later close its dialog and
        // reset orientation.
        this.activity.runOnUiThread(new ProfileLoadingTask(this));
        // Here the user id and token default to null, not to empty strings as in the other
        // handlers.
        ProfileApi.fetchProfileDetails(pf.getString("key_ctm_userId", null), pf.getString("key_ctm_token", null),
                new VerifySyncHandler(this, pf, this.activity.getApplicationContext()));
    }

    @Override
    public void onFailure(Throwable e) {
        if (!this.failed) {
            this.failed = true;
            int responseCode;
            Preferences.getInstance(this.activity).putBoolean("key_profile_msisdn_verified", false);
            super.onFailure(e);
            // For example, an HttpResponseException with status 401 posts PinErrorTask, one with
            // 503 posts VerifyGenericErrorTask, and a non-HTTP throwable posts
            // VerifyUnknownErrorTask.
            if (e instanceof HttpResponseException) {
                responseCode = ((HttpResponseException) e).getStatusCode();
                if (responseCode == 400 || responseCode == 401) {
                    this.activity.runOnUiThread(new PinErrorTask(this));
                    return;
                } else {
                    this.activity.runOnUiThread(new VerifyGenericErrorTask(this));
                    return;
                }
            }
            this.activity.runOnUiThread(new VerifyUnknownErrorTask(this));
        }
    }

    @Override
    public void onFailure(Throwable e, String responseBody) {
        if (!this.failed) {
            this.failed = true;
            Preferences.getInstance(this.activity).putBoolean("key_profile_msisdn_verified", false);
            super.onFailure(e, responseBody);
            if (e instanceof HttpResponseException) {
                int responseCode = ((HttpResponseException) e).getStatusCode();
                // Both 400 and 401 count as a wrong pin. This overload posts IncorrectPinTask,
                // where the one-argument overload posts PinErrorTask.
                if (responseCode == 400 || responseCode == 401) {
                    this.activity.runOnUiThread(new IncorrectPinTask(this));
                    return;
                }
                // A body that is not JSON throws JSONException, which is ignored, so
                // VerifyServerErrorTask is posted either way.
                try {
                    // the error details are read but not used
                    JSONObject json = new JSONObject(responseBody);
                    if (json.has("error")) {
                        json.getString("error");
                    }
                    if (json.has("error_message")) {
                        json.getString("error_message");
                    }
                    if (json.has("captcha_uri")) {
                        json.getString("captcha_uri");
                    }
                } catch (JSONException e1) {
                }
                this.activity.runOnUiThread(new VerifyServerErrorTask(this));
                return;
            }
            this.activity.runOnUiThread(new VerifyFailureTask(this));
        }
    }
}
