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
    public final void onFinished() {
        activity.runOnUiThread(new DismissLoadingRunnable(this));
    }

    /**
     * Unlike the other handlers, onResult calls the activity directly on the callback's thread
     * instead of posting to the UI thread.
     */
    @Override
    public final void onResult(String s) {
        activity.onContactNameChanged(name, s);
    }

    @Override
    public final void onError(String s) {
        activity.runOnUiThread(new DismissProgressRunnable(this));
    }
}
