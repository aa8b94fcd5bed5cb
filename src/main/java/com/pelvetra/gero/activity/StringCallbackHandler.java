/*
 * Login callback that posts both outcomes to the UI thread: a received access token goes to
 * onContactNameChanged with the stored name, and the text of a login error is shown as an alert.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class StringCallbackHandler extends LoginCallback {
	final MainActivity activity;
    final String name;

   StringCallbackHandler(MainActivity mainactivity, String s) {
        activity = mainactivity;
        name = s;
    }

    @Override
    public final void onAccessTokenReceived(String s) {
        activity.runOnUiThread(new ForwardResultRunnable(this, s));
    }

    @Override
    public final void onLoginError(String s) {
        activity.runOnUiThread(new ShowMessageRunnable(this, s));
    }
}
