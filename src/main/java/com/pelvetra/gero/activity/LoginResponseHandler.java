/*
 * Receives the login HTTP result for PINVerificationActivity and starts the next step. On success
 * it marks the number verified, swaps in a retrieving-profile progress dialog and starts a profile
 * fetch. On the withAuth path the fetch uses stored credentials; otherwise it uses the token and
 * ctm_id from this reply, which are stored first. Failures are sent once to a UI runnable chosen
 * by exception type and status code. Each of these runnables closes the dialog and unlocks
 * orientation.
 */
package com.pelvetra.gero.activity;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvetra.gero.api.ProfileApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

@SuppressWarnings("deprecation")
final class LoginResponseHandler extends AsyncHttpResponseHandler {
	final PINVerificationActivity activity;

	/**
	 * Set by whichever onFailure overload runs first, so at most one error runnable is posted per
	 * handler even if both overloads are called.
	 */
	private boolean failureHandled = false;

	LoginResponseHandler(PINVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(final int statusCode, final String response) {
		String userId = null;
		try {
			final JSONObject json = new JSONObject(response);

			// Written as soon as the body parses, before any profile fetch starts; the profile
			// result does not change it here.
			activity.preferenceStore.putBoolean("key_profile_msisdn_verified", true);

			activity.runOnUiThread(new ShowProfileProgressRunnable(this));

			// withAuth reuses the id and token already in preferences; the fields of this reply
			// are not read on this path.
			if (activity.withAuth) {
				ProfileApi.fetchProfileDetails(
					activity.preferenceStore.getString("key_ctm_userId", null),
					activity.preferenceStore.getString("key_ctm_token", null),
					new WithAuthProfileFetchHandler(this, activity.preferenceStore,
						activity.getApplicationContext()));
			} else {
				// If token or ctm_id is missing, that value stays null and the null is still
				// written to preferences and passed to the fetch.
				String token = null;

				if (json.has("token")) {
					token = json.getString("token");
				}
				if (json.has("ctm_id")) {
					userId = json.getString("ctm_id");
				}

				activity.preferenceStore.putString("key_ctm_userId", userId);
				activity.preferenceStore.putString("key_ctm_token", token);

				ProfileApi.fetchProfileDetails(userId, token, new CtmProfileFetchHandler(this,
					activity.preferenceStore, activity.getApplicationContext()));
			}
		} catch (final JSONException e) {
			activity.runOnUiThread(new LoginErrorRunnable(this));
		} catch (final NullPointerException e) {
			activity.runOnUiThread(new LoginNullResponseRunnable(this));
		}
	}

	@Override
	public final void onFailure(final Throwable e) {
		// Shares the guard flag with the two-argument overload; this path leaves the verified flag
		// as it is.
		if (!failureHandled) {
			failureHandled = true;

			activity.runOnUiThread(new LoginThrowableFailureRunnable(this, e));
		}
	}

	@Override
	public final void onFailure(final Throwable e, final String content) {
		if (!failureHandled) {
			failureHandled = true;

			// The verified flag is cleared before any dialog is posted, so the stored state
			// reflects the failed attempt.
			activity.preferenceStore.putBoolean("key_profile_msisdn_verified", false);

			super.onFailure(e, content);

			if (e instanceof HttpResponseException) {

				final HttpResponseException ex = (HttpResponseException) e;
				final int statusCode = ex.getStatusCode();

				// Status 400 means the PIN was rejected: the user sees the incorrect-PIN alert and
				// the field is cleared. Any other status, for example 500, falls to the generic
				// server error.
				if (statusCode == 400) {
					activity.runOnUiThread(new PinIncorrectRunnable(this));
				} else {
					try {
						final JSONObject json = new JSONObject(content);

						String errorMessage = null;
						String error = null;
						String captchaUri = null;

						if (json.has("error")) {
							error = json.getString("error");
						}
						if (json.has("error_message")) {
							errorMessage = json.getString("error_message");
						}

						if (json.has("captcha_uri")) {
							captchaUri = json.getString("captcha_uri");
						}
					} catch (final JSONException inner_e) {
						// do nothing
					}

					// Reached for every status other than 400, whether or not the body parsed as
					// JSON.
					activity.runOnUiThread(new PinServerErrorRunnable(this));
				}
			} else {
				// Non-HTTP failures, such as a refused connection, choose their message from the
				// exception type.
				activity.runOnUiThread(new LoginFailureRunnable(this, e));
			}
		}
	}
}
