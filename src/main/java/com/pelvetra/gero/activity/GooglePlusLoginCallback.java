/*
 * Turns each Google Plus login outcome into UI work posted to the login activity. A started
 * resolution only closes the progress dialog, a token starts the account lookup and shows a
 * sign-in dialog, and an error shows an alert.
 */
package com.pelvetra.gero.activity;

import android.util.Log;

import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.oauth.LoginCallback;

final class GooglePlusLoginCallback extends LoginCallback
{
	final LoginActivity activity;

	GooglePlusLoginCallback(LoginActivity loginactivity)
	{
		super();
		activity = loginactivity;
	}

	@Override
	public final void onResolutionStarted()
	{
		Log.d(".activity.LoginActivity", "generic failure");
		activity.runOnUiThread(new GooglePlusCancelTask(this));
	}

	@Override
	public final void onAccessTokenReceived(String s)
	{
		activity.pendingValue = s;
		// No secret comes with this token. Clearing the field keeps an older value out of the
		// sign-in request.
		activity.pendingValue2 = null;
		AccountApi.lookupAccount("googleplus", null, activity.requestListener);
		activity.runOnUiThread(new GooglePlusSuccessTask(this));
	}

	@Override
	public final void onLoginError(final String content)
	{
		Log.d(".activity.LoginActivity", (new StringBuilder("content : ")).append(content).toString());
		activity.runOnUiThread(new GooglePlusFailureTask(this, content));
	}
}
