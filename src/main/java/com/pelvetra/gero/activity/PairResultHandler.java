/*
 * Login callback in which the received token and secret go to linkSocialAccountWithSecret directly
 * on the callback's own thread; only the error path is posted to the UI thread.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class PairResultHandler extends LoginCallback {
	final MainActivity activity;
    final String name;

    PairResultHandler(MainActivity mainactivity, String s) {
        activity = mainactivity;
        name = s;
    }

    @Override
    public final void onOAuthTokenReceived(String s, String s1) {
        activity.linkSocialAccountWithSecret(name, s, s1);
    }

    @Override
    public final void onLoginError(String s) {
        activity.runOnUiThread(new HideProgressOnFailRunnable(this));
    }
}
