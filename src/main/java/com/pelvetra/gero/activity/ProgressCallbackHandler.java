/*
 * Login callback that closes the progress dialog on the UI thread when resolution starts or login
 * fails. A received access token goes with the stored name straight to onContactNameChanged on the
 * callback's own thread.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class ProgressCallbackHandler extends LoginCallback {
	final MainActivity activity;
    final String name;

    ProgressCallbackHandler(MainActivity mainactivity, String s) {
        activity = mainactivity;
        name = s;
    }

    @Override
    public final void onResolutionStarted() {
        activity.runOnUiThread(new DismissLoadingRunnable(this));
    }

    @Override
    public final void onAccessTokenReceived(String s) {
        activity.onContactNameChanged(name, s);
    }

    @Override
    public final void onLoginError(String s) {
        activity.runOnUiThread(new DismissProgressRunnable(this));
    }
}
