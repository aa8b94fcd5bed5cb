/*
 * Handles the reply to the profile picture upload. Success clears the stored cover URI and posts a
 * profile refresh, while the first failure from either onFailure overload posts an error alert.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.util.Preferences;

final class ProfilePicUploadHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final MainActivity activity;
    /**
     * Shared by both onFailure overloads, so at most one failure alert is posted per handler;
     * onSuccess ignores it.
     */
    boolean failed;

    ProfilePicUploadHandler(MainActivity mainactivity) {
        failed = false;
        activity = mainactivity;
    }
	@Override
	public final void onSuccess(int i, String s) {
        super.onSuccess(i, s);
        Preferences.getInstance(activity).putString("key_profile_pic_cover_uri", null);
        activity.runOnUiThread(new ProfilePicSuccessRunnable(this));
}	
    @Override
    public final void onFailure(Throwable throwable) {
        if (failed) {
            return;
        } else {
            failed = true;
            activity.runOnUiThread(new ProfilePicFailureRunnable(this));
            return;
        }
    }

    @Override
    public final void onFailure(Throwable throwable, String s) {
        if (failed) {
            return;
        } else {
            failed = true;
            activity.runOnUiThread(new ProfilePicErrorRunnable(this));
            return;
        }
    }

}
