/*
 * Begins the Twitter OAuth 1.0a flow on a worker thread. It fetches a request token and
 * authorization URL with the manager's shared provider and consumer, then opens
 * OauthWebViewActivity on that URL with request code 6000, passing the callback URL and service
 * name as extras. The request token stays on the consumer for handleTwitterCallback, and any
 * exception becomes a generic error through the callback.
 */
package com.pelvetra.gero.oauth;

import android.app.Activity;
import android.content.Intent;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.OauthWebViewActivity;

final class TwitterLoginThread extends Thread {
	final OAuthManager	oAuthManager;
	final Activity		activity;
	final LoginCallback	callback;

	TwitterLoginThread(OAuthManager oAuthManager, Activity activity, LoginCallback callback) {
		this.oAuthManager = oAuthManager;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			/** get the redirect url */
			String url = oAuthManager.twitterOAuth.retrieveRequestToken(oAuthManager.twitterConsumer, "x-oauthflow-twitter://tweet");

			/** let's open a browser with the redirect url */
			Intent intent = new Intent(oAuthManager.activity, OauthWebViewActivity.class);
			intent.putExtra("key_oauth_url", url);
			intent.putExtra("key_oauth_url_scheme", "x-oauthflow-twitter://tweet");
			intent.putExtra("key_sn_name", activity.getString(R.string.twitter));

			oAuthManager.activity.startActivityForResult(intent, 6000);
		} catch (Exception ex) {
			callback.onLoginError(activity.getString(R.string.error_system_or_generic));
		}
	}
}
