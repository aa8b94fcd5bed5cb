package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class PairResultHandler extends LoginCallback {
	final MainActivity activity;
    final String name;

    PairResultHandler(MainActivity mainactivity, String s) {
        activity = mainactivity;
        name = s;
    }

    /**
     * Unlike PairCallbackHandler, onPinVerify runs directly on the callback's thread; only the
     * error path is posted.
     */
    @Override
    public final void onResult(String s, String s1) {
        activity.onPinVerify(name, s, s1);
    }

    @Override
    public final void onError(String s) {
        activity.runOnUiThread(new HideProgressOnFailRunnable(this));
    }
}
