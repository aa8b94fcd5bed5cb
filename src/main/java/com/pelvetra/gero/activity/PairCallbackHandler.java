/*
 * Login callback for linking an account. The token and secret are posted to the UI thread for
 * linking under the stored name, while a login error only hides the progress dialog there.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class PairCallbackHandler extends LoginCallback {

	final MainActivity activity;
    final String name;

    PairCallbackHandler(MainActivity mainactivity, String s) {
        activity = mainactivity;
        name = s;
    }

    @Override
    public final void onOAuthTokenReceived(String s, String s1) {
        activity.runOnUiThread(new ForwardPairRunnable(this, s, s1));
    }

    @Override
    public final void onLoginError(String s) {
        activity.runOnUiThread(new HidePairProgressRunnable(this));
    }
}
