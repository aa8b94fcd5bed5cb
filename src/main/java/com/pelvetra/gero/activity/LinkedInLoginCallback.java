/*
 * Receives the LinkedIn OAuth outcome. The token and its secret are stored on the activity for the
 * later sign-in request, and a success or failure task is posted. For this provider,
 * LinkedInSuccessTask starts the account lookup, not this callback.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class LinkedInLoginCallback extends LoginCallback
{
	final LoginActivity activity;

	LinkedInLoginCallback(LoginActivity loginactivity)
	{
		super();
		activity = loginactivity;
	}

	@Override
	public final void onOAuthTokenReceived(String token, String tokenSecret)
	{
		activity.pendingValue = token;
		activity.pendingValue2 = tokenSecret;
		activity.runOnUiThread(new LinkedInSuccessTask(this));
	}

	@Override
	public final void onLoginError(final String content)
	{
		activity.runOnUiThread(new LinkedInFailureTask(this, content));
	}
}
