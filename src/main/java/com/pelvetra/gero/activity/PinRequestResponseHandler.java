/*
 * Handles the PIN request reply on the login activity's UI thread. A 200 reply whose result is
 * "success", in any case, posts the PIN verification step with the returned URI. Failures are
 * mapped from their HTTP status codes to dialogs.
 */
package com.pelvetra.gero.activity;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

final class PinRequestResponseHandler extends AsyncHttpResponseHandler
{
	final LoginActivity activity;
	String              pin;
	/**
	 * Never reset in this class, so only the first failure delivered to this handler can post a
	 * dialog.
	 */
	private boolean     errorShown	= false;

	PinRequestResponseHandler(LoginActivity loginactivity, String s)
	{
		super();
		activity = loginactivity;
		pin = s;
	}

	@Override
	public final void onSuccess(int i, String s)
	{
		// Posted on every success callback, whatever the status code, before the body is read.
		activity.runOnUiThread(new HideProgressRunnable(this));
		if (i == 200)
		{
			try
			{
				JSONObject jsonobject = new JSONObject(s);
				boolean flag;
				String s1;
				if (jsonobject.has("result"))
				{
					flag = jsonobject.getString("result").equalsIgnoreCase("success");
				}
				else
				{
					// A missing result key counts as not successful, and nothing more is posted.
					flag = false;
				}
				if (jsonobject.has("pin_verification_uri"))
				{
					s1 = jsonobject.getString("pin_verification_uri");
				}
				else
				{
					// Without this key the verification step is still posted, but with a null URI.
					s1 = null;
				}
				if (flag)
				{
					activity.runOnUiThread(new ShowPinVerificationRunnable(this, s1));
				}
			}
			catch (JSONException e)
			{
				activity.runOnUiThread(new ShowServerErrorRunnable(this));
			}
			catch (NullPointerException e)
			{
				activity.runOnUiThread(new ShowErrorDialogRunnable(this));
			}
		}
	}

	@Override
	public final void onFailure(Throwable throwable, String s)
	{
		Log.d(".activity.LoginActivity", (new StringBuilder("errorResponse : ")).append(s).toString());
		Log.d(".activity.LoginActivity", (new StringBuilder("e : ")).append(throwable).toString());
		if (!errorShown)
		{
			errorShown = true;
			if (throwable instanceof HttpResponseException)
			{
				int i = ((HttpResponseException) throwable).getStatusCode();
				Log.d(".activity.LoginActivity", (new StringBuilder("statusCode : ")).append(i).toString());
				// For example, 400 posts ShowInvalidNumberRunnable and 403 posts
				// ShowPinMaxedOutRunnable. 404 and 409 post nothing, but they still use up
				// errorShown.
				if (i == 400)
				{
					activity.runOnUiThread(new ShowInvalidNumberRunnable(this));
				}
				else if (i == 403)
				{
					activity.runOnUiThread(new ShowPinMaxedOutRunnable(this));
				}
				else if (i != 404 && i != 409)
				{
					activity.runOnUiThread(new ShowGenericErrorRunnable(this));
				}
			}
			else
			{
				// Reached by any throwable that is not an HttpResponseException, including null.
				Log.d(".activity.LoginActivity", "else");
				activity.runOnUiThread(new ShowFailureErrorRunnable(this));
			}
		}
	}
}
