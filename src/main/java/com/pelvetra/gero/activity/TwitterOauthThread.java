/*
 * Runs the Twitter OAuth callback off the UI thread. Only a non-null URI that starts with the
 * tweet callback prefix is passed to the manager; anything else is ignored.
 */
package com.pelvetra.gero.activity;

import android.net.Uri;

import com.pelvetra.gero.oauth.OAuthManager;

final class TwitterOauthThread extends Thread {
	final MainActivity activity;
    final OAuthManager callback;
    final Uri uri;
    TwitterOauthThread(MainActivity mainactivity, Uri uri1, OAuthManager oauthmanager) {
        activity = mainactivity;
        uri = uri1;
        callback = oauthmanager;
    }

    public final void run() {
        if (uri != null && uri.toString().startsWith("x-oauthflow-twitter://tweet")) {
            callback.handleTwitterCallback(uri);
        }
    }
}
