/*
 * Runs the LinkedIn OAuth callback off the UI thread. A null URI, or one that does not start with
 * the LinkedIn callback prefix, is ignored; any other URI is handed to the manager.
 */
package com.pelvetra.gero.activity;

import android.net.Uri;

import com.pelvetra.gero.oauth.OAuthManager;

final class LinkedInOauthThread extends Thread {
	final MainActivity activity;
    final OAuthManager callback;
    final Uri uri; 
    LinkedInOauthThread(MainActivity mainactivity, Uri uri1, OAuthManager oauthmanager) {
        activity = mainactivity;
        uri = uri1;
        callback = oauthmanager;
    }

    public final void run() {
        if (uri != null && uri.toString().startsWith("x-oauthflow-linkedin")) {
            callback.handleLinkedInCallback(uri);
        }
    }
}
