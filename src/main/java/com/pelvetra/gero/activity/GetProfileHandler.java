/*
 * Handles the profile request made during login. On success the base handler processes the reply
 * first; then the UI thread closes the progress dialog and shows the import-contacts prompt.
 * Either failure overload posts a dialog built from the token string, and its button leads to that
 * same prompt.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.util.Log;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class GetProfileHandler extends ProfileResponseHandler
{
	final LoginActivity activity;
	final String        token;
	/**
	 * Shared by both onFailure overloads and never reset. At most one failure dialog is posted per
	 * handler, from whichever overload fires first.
	 */
	private boolean     failed	= false;

	GetProfileHandler(LoginActivity loginactivity, Preferences preferences, Context context1, String s)
	{
		super(preferences, context1);
		activity = loginactivity;
		token = s;
	}

	@Override
	public final void onSuccess(int i, String s)
	{
		// super.onSuccess returns before the UI task is posted, so ProfileResponseHandler has
		// finished with the response before the prompt appears.
		super.onSuccess(i, s);
		activity.runOnUiThread(new ProfileSuccessTask(this));
	}

	@Override
	public final void onFailure(Throwable throwable)
	{
		Log.i(".http.GetProfileHandler", "onFailure");
		Log.d(".http.GetProfileHandler", "generic failure");
		if (!failed)
		{
			failed = true;
			activity.runOnUiThread(new ProfileFailureRetryTask(this));
		}
	}

	@Override
	public final void onFailure(Throwable throwable, String s)
	{
		Log.i(".http.GetProfileHandler", "getProfile");
		Log.d(".http.GetProfileHandler", "onFailure");
		Log.d(".http.GetProfileHandler", (new StringBuilder("content : ")).append(s).toString());
		Log.d(".http.GetProfileHandler", (new StringBuilder("error : ")).append(throwable).toString());
		Log.d(".http.GetProfileHandler", (new StringBuilder("error.getMessage() : ")).append(throwable.getMessage()).toString());
		if (!failed)
		{
			failed = true;
			activity.runOnUiThread(new ProfileFailureDialogTask(this));
		}
	}
}
