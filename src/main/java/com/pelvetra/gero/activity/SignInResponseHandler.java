/*
 * Processes the sign-in reply for LoginActivity. onSuccess resets the UI, parses the JSON and
 * stops if the success field is present but not "success". It stores the user id and token in the
 * activity's prefs and shows profile progress. It then opens the edit-MSISDN dialog when
 * msisdn_link_url came back, or asks the activity to verify with the server otherwise. Both
 * onFailure overloads share failureReported, so only the first failure from either posts a dialog.
 */
package com.pelvetra.gero.activity;

import android.util.Log;

import com.pelvetra.gero.R;

import org.json.JSONException;
import org.json.JSONObject;

final class SignInResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final LoginActivity activity;
	private boolean failureReported;

	private SignInResponseHandler(LoginActivity loginactivity) {
		failureReported = false;
		activity = loginactivity;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	SignInResponseHandler(LoginActivity loginactivity, byte marker) {
		this(loginactivity);
	}

	public final void onSuccess(int statusCode, String s) {
		activity.runOnUiThread(new ResetUiAfterSignInRunnable(this));

		try {
			JSONObject jsonobject = new JSONObject(s);

			String s1 = null;
			// A missing success field is treated as success; a present one must equal "success",
			// ignoring case.
			if (jsonobject.has("success")) {
				s1 = jsonobject.getString("success");

				if (!s1.equalsIgnoreCase("success")) {
					activity.runOnUiThread(new ShowSignInErrorRunnable(this));
					return;
				}
			}

			String token = null;
			if (jsonobject.has("token")) {
				token = jsonobject.getString("token");
			}

			String ctm_userId = null;
			if (jsonobject.has("ctm_id")) {
				ctm_userId = jsonobject.getString("ctm_id");
			}

			String msisdn_link_url = null;
			if (jsonobject.has("msisdn_link_url")) {
				msisdn_link_url = jsonobject.getString("msisdn_link_url");
			}

			// log the user info without exposing the token
			Log.d(".activity.LoginActivity", "token received: " + (token != null));
			Log.d(".activity.LoginActivity", "ctm id: " + ctm_userId);

			// store the user information.
			activity.prefs.putString("key_ctm_userId", ctm_userId);
			activity.prefs.putString("key_ctm_token", token);

			// show the profile retrieval progress.
			activity.runOnUiThread(new ShowSignInProfileRunnable(this));

			// When the activity is paused, the dialog is deferred by setting
			// showEditMsisdnOnResume; otherwise it is posted now and the flag is cleared.
			if (msisdn_link_url != null) {
				// show the edit msisdn dialog now, or on resume if paused
				if (activity.paused) {
					activity.showEditMsisdnOnResume = true;

				} else {
					activity.runOnUiThread(new ShowSignInCompleteRunnable(this));
					activity.showEditMsisdnOnResume = false;
				}
			} else {
				LoginActivity loginactivity = activity;
				activity.getString(R.string.successful_sign_in);

				loginactivity.verifyPinWithServer(activity.getString(
						R.string.successful_sign_in_but_unable_to_retrieve_profile),
						ctm_userId, token);
			}
		} catch (JSONException jsonexception) {
			activity.runOnUiThread(new ShowSignInErrorRunnable(this));

		} catch (NullPointerException npe) {
			activity.runOnUiThread(new ShowSignInNullErrorRunnable(this));
		}
	}

	public final void onFailure(Throwable throwable) {
		Log.i(".activity.LoginActivity", "regSnLinkedAccountHandler");
		Log.d(".activity.LoginActivity", "onFailure");
		// Shares failureReported with the two-argument overload, so whichever overload runs first
		// is the only one that posts a dialog.
		if (!failureReported) {
			failureReported = true;
			activity.runOnUiThread(new LogSignInFailureRunnable(this, throwable));
		}
	}

	public final void onFailure(Throwable throwable, String s) {
		Log.i(".activity.LoginActivity", "regSnLinkedAccountHandler");
		Log.d(".activity.LoginActivity", "onFailure");
		Log.d(".activity.LoginActivity", "content : " + s);

		if (!failureReported) {
			failureReported = true;
			activity.runOnUiThread(new ShowSignInFailureRunnable(this, throwable));
		}
	}
}
