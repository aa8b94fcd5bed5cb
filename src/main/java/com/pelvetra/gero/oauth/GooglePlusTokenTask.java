/*
 * Fetches a Google OAuth2 token on a background thread for the account of the manager's connected
 * Google API client, then reports it to the manager's LoginCallback. On a recoverable auth failure
 * it starts the resolution intent with request code 9000 instead of reporting, and leaves the
 * manager's activity set. Other failures report a generic error. The task is started only from
 * onConnected and from reconnectGooglePlus when the client is connected.
 */
package com.pelvetra.gero.oauth;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pelvetra.gero.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

final class GooglePlusTokenTask extends AsyncTask {
	final OAuthManager	manager;

	GooglePlusTokenTask(OAuthManager oAuthManager) {
		this.manager = oAuthManager;
	}

	private String fetchAuthToken() {
		Log.d(".oauth.OAuthManager", "getAuthTokenTask");

		String authToken = null;
		Bundle bundle = new Bundle();
		String appActivities = "";
		bundle.putString("request_visible_actions", appActivities);
		// The "oauth2:" prefix followed by space-separated scopes is the scope format
		// GoogleAuthUtil.getToken takes; these are the same three scopes the client requests in
		// connectGooglePlus.
		String scopes = "oauth2: https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";

		Log.d(".oauth.OAuthManager", "scopes : " + scopes);

		try {
			Log.d(".oauth.OAuthManager", "mActivity = " + manager.activity);
			authToken = GoogleAuthUtil.getToken(
					manager.activity, Plus.AccountApi.getAccountName(manager.plusClient), scopes, bundle);

			Log.d(".oauth.OAuthManager", "google+ token received");
			// This callback runs on the task's background thread, not the UI thread.
			manager.callback.onAccessTokenReceived(authToken);
			manager.activity = null;
		} catch (UserRecoverableAuthException userAuthEx) {
			userAuthEx.printStackTrace();
			manager.activity.startActivityForResult(userAuthEx.getIntent(), 9000);
		} catch (IOException transientEx) {
			transientEx.printStackTrace();
			manager.callback.onLoginError(manager.activity.getString(R.string.error_system_or_generic));
			manager.activity = null;
		} catch (GoogleAuthException authEx) {
			authEx.printStackTrace();
			manager.callback.onLoginError(manager.activity.getString(R.string.error_system_or_generic));
			manager.activity = null;
		}

		// Returns null whenever an exception was caught; on success the same token has already
		// gone to the callback.
		return authToken;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return fetchAuthToken();
	}

}
