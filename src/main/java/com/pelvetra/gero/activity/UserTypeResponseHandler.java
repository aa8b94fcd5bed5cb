/*
 * Handles the account lookup reply using user_type and token_mechs. An msisdn user gets the
 * activation progress dialog and a PIN request, and any other user type gets a sign-in call with
 * the stored social token. Parse errors in the outer code post alerts, and a failed request posts
 * one connection alert.
 */
package com.pelvetra.gero.activity;

import android.util.Log;

import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.api.ApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

final class UserTypeResponseHandler extends AsyncHttpResponseHandler
{
	final LoginActivity activity;
	/**
	 * Limits onFailure to one alert. onStart resets it, so a new request through this handler can
	 * show its own alert.
	 */
	private boolean	 errorShown	= false;

	UserTypeResponseHandler(LoginActivity loginactivity)
	{
		super();
		activity = loginactivity;
	}

	@Override
	public final void onStart()
	{
		errorShown = false;
		super.onStart();
	}

	@Override
	public final void onSuccess(int i, String s)
	{
		try
		{
			JSONObject jsonobject = new JSONObject(s);
			String s1;
			if (jsonobject.has("user_type"))
			{
				s1 = jsonobject.getString("user_type");
			}
			else
			{
				s1 = null;
			}
			// Without user_type, or below without token_mechs, the method returns without posting
			// anything.
			if (s1 != null)
			{
				JSONObject jsonobject1;
				if (jsonobject.has("token_mechs"))
				{
					jsonobject1 = jsonobject.getJSONObject("token_mechs");
				}
				else
				{
					jsonobject1 = null;
				}
				if (jsonobject1 != null)
				{
					if (s1.equals("msisdn"))
					{
						// This inner try catches every exception, JSONException included. Errors
						// in the msisdn branch end the method without a dialog and never reach the
						// outer catches.
						try
						{
							String s3;
							JSONObject jsonobject4;
							if (jsonobject1.has("sms_pin_verification"))
							{
								jsonobject4 = jsonobject1.getJSONObject("sms_pin_verification");
							}
							else
							{
								jsonobject4 = null;
							}
							// For example,
							// {"user_type":"msisdn","token_mechs":{"sms_pin_verification":{"pin_request_uri":"P"}}}
							// shows the activation progress dialog and requests a PIN at P for
							// fullMsisdn.
							if (jsonobject4 != null)
							{
								if (jsonobject4.has("pin_request_uri"))
								{
									s3 = jsonobject4.getString("pin_request_uri");
								}
								else
								{
									s3 = null;
								}
								if (jsonobject4.has("pin_verification_uri"))
								{
									jsonobject4.getString("pin_verification_uri");
								}
								activity.runOnUiThread(new ShowActivationProgressTask(this));
								// The PIN reply goes to ActivationPinRequestHandler, which is
								// given the same request URI.
								AccountApi.requestPin(s3, activity.fullMsisdn, new ActivationPinRequestHandler(activity, s3));
							}
						}
						catch (Exception exception)
						{
							return;
						}
					}
					else
					{
						String s2;
						if (jsonobject1.has("registration_uri"))
						{
							s2 = jsonobject1.getString("registration_uri");
						}
						else
						{
							s2 = null;
						}
						// pendingValue is the token set by a social login callback. pendingValue2
						// is the OAuth secret, which the Facebook and Google Plus callbacks set to
						// null.
						String accessToken = activity.pendingValue;
						String accessTokenSecret = activity.pendingValue2;
						SignInResponseHandler signinresponsehandler = new SignInResponseHandler(activity, (byte) 0);
						RequestParams params1 = new RequestParams();
						params1.put("access_token", accessToken);
						params1.put("client", "android");
						// access_token_secret is sent only when a secret was stored, while client
						// is always android.
						if (accessTokenSecret != null)
						{
							params1.put("access_token_secret", accessTokenSecret);
						}
						Log.d(ApiClient.TAG, (new StringBuilder("registrationUri = ")).append(s2).toString());
						Log.d(ApiClient.TAG, (new StringBuilder("params = access_token, client")).append(accessTokenSecret != null ? ", access_token_secret" : "").toString());
						ApiClient.getWithSession(s2, params1, signinresponsehandler);
					}
				}
			}
		}
		catch (JSONException jsonexception)
		{
			activity.runOnUiThread(new ShowGenericErrorTask(this));
		}
		catch (NullPointerException nullpointerexception)
		{
			activity.runOnUiThread(new ShowNullResponseErrorTask(this));
		}
	}

	@Override
	public final void onFailure(Throwable throwable, String s)
	{
		if (!errorShown)
		{
			errorShown = true;
			activity.runOnUiThread(new ShowConnectionErrorTask(this, throwable));
		}
	}
}
