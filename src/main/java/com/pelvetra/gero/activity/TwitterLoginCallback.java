/*
 * Receives the Twitter OAuth outcome. The token and secret are stored on the activity, the sign-in
 * progress dialog is posted, and the account lookup starts. An error posts an alert instead.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.oauth.LoginCallback;

final class TwitterLoginCallback extends LoginCallback
{
	final LoginActivity activity;

	TwitterLoginCallback(LoginActivity loginactivity)
	{
		super();
		activity = loginactivity;
	}

	@Override
	public final void onOAuthTokenReceived(String token, String tokenSecret)
	{
		activity.pendingValue = token;
		activity.pendingValue2 = tokenSecret;
		activity.runOnUiThread(new TwitterSuccessTask(this));
		AccountApi.lookupAccount("twitter", null, activity.requestListener);
	}

	@Override
	public final void onLoginError(final String content)
	{
		activity.runOnUiThread(new TwitterFailureTask(this, content));
	}
}
