/*
 * Receives the Facebook login outcome. A token is stored on the activity and the account lookup
 * starts. An error is logged and shown in an alert. The UI work for both cases is posted to the UI
 * thread.
 */
package com.pelvetra.gero.activity;

import android.util.Log;

import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.oauth.LoginCallback;

final class FacebookLoginCallback extends LoginCallback
{
	final LoginActivity activity;

	FacebookLoginCallback(LoginActivity loginactivity)
	{
		super();
		activity = loginactivity;
	}

	@Override
	public final void onAccessTokenReceived(String s)
	{
		activity.pendingValue = s;
		// Clears any secret left by an earlier Twitter or LinkedIn attempt, so the later sign-in
		// request omits access_token_secret.
		activity.pendingValue2 = null;
		AccountApi.lookupAccount("facebook", null, activity.requestListener);
		activity.runOnUiThread(new FacebookLoginSuccessTask(this));
	}

	@Override
	public final void onLoginError(final String content)
	{
		Log.i(".activity.LoginActivity", "loginWithFb");
		Log.i(".activity.LoginActivity", "onFailure");
		Log.d(".activity.LoginActivity", (new StringBuilder("content : ")).append(content).toString());
		activity.runOnUiThread(new FacebookLoginFailureTask(this, content));
	}
}
