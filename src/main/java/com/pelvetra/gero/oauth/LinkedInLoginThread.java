/*
 * Starts the LinkedIn OAuth 1.0a flow off the UI thread. It gets a request token and authorization
 * URL from the manager's signpost provider and consumer, stores the token, and saves its secret.
 * It then opens OauthWebViewActivity on that URL with request code 7000. The secret goes to shared
 * preferences so that handleLinkedInCallback can rebuild the request token from the callback's
 * oauth_token and the stored secret. Any exception becomes a generic error through the callback.
 */
package com.pelvetra.gero.oauth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.OauthWebViewActivity;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

final class LinkedInLoginThread extends Thread {
	final OAuthManager	oAuthManager;
	final Activity		activity;
	final LoginCallback	callback;

	LinkedInLoginThread(OAuthManager oAuthManager, Activity activity, LoginCallback callback) {
		this.oAuthManager = oAuthManager;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			// retrieveRequestToken makes network calls and leaves the request token and secret on
			// the consumer, which the next line copies.
			String authorizationUrl = oAuthManager.linkedInOAuth.retrieveRequestToken(oAuthManager.linkedInConsumer, "x-oauthflow-linkedin://callback");
			oAuthManager.requestToken = new LinkedInRequestToken(oAuthManager.linkedInConsumer.getToken(), oAuthManager.linkedInConsumer.getTokenSecret());
			oAuthManager.requestToken.setAuthorizationUrl(authorizationUrl);

			/** save request token secret to shared prefs */
			SharedPreferences prefs = oAuthManager.activity
					.getSharedPreferences("AppPreferences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("linkedin_request_token_secret",
					oAuthManager.requestToken.getTokenSecret());
			// commit writes synchronously, so the secret is stored before the web view opens.
			editor.commit();

			/** get the redirect url */
			String url = Uri.parse(oAuthManager.requestToken.getAuthorizationUrl()).toString();

			/** let's open a browser with the redirect url */
			Intent intent = new Intent(oAuthManager.activity, OauthWebViewActivity.class);
			intent.putExtra("key_oauth_url", url);
			intent.putExtra("key_oauth_url_scheme", "x-oauthflow-linkedin");
			intent.putExtra("key_sn_name", activity.getString(R.string.linkedin));

			oAuthManager.activity.startActivityForResult(intent, 7000);
		}
		catch (Exception ex) {
			callback.onLoginError(activity.getString(R.string.error_system_or_generic));
		}
	}
}
