/*
 * Handles the HTTP reply to the PIN verification request for PINVerificationActivity. A parsed
 * success stores pin_verification_uri on the activity and posts a runnable that hides the progress
 * UI. Parse problems and HTTP failures are each mapped to their own UI runnable. Every runnable it
 * posts closes the progress dialog and unlocks orientation.
 */
package com.pelvetra.gero.activity;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;

@SuppressWarnings("deprecation")
final class PinVerificationResponseHandler extends AsyncHttpResponseHandler {
	final PINVerificationActivity activity;

	/**
	 * Makes sure this handler instance posts at most one failure runnable.
	 */
	private boolean failureHandled = false;

	PinVerificationResponseHandler(PINVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(final int statusCode, final String response) {
		try {
			final JSONObject json = new JSONObject(response);

			String result = null;
			if (json.has("result")) {
				result = json.getString("result");
			}

			// The URI is set to null when the field is missing, so a value from an earlier reply
			// is not reused.
			if (json.has("pin_verification_uri")) {
				activity.pinVerificationUri = json.getString("pin_verification_uri");
			} else {
				activity.pinVerificationUri = null;
			}

			activity.runOnUiThread(new PinVerifiedHideProgressRunnable(this));

		} catch (final JSONException e) {
			activity.runOnUiThread(new PinJsonErrorRunnable(this));
		} catch (final NullPointerException e) {
			activity.runOnUiThread(new PinNullResponseRunnable(this));
		}
	}

	@Override
	public final void onFailure(final Throwable e, final String content) {

		if (!failureHandled) {

			failureHandled = true;

			if (e instanceof HttpResponseException) {
				final HttpResponseException ex = (HttpResponseException) e;
				final int statusCode = ex.getStatusCode();

				// Status 400 maps to the invalid-number alert. Statuses 404 and 409 post nothing,
				// which leaves the progress dialog and orientation lock in place. Any other
				// status, for example 500, shows the failure alert.
				if (statusCode == 400) {
					activity.runOnUiThread(new PinInvalidNumberRunnable(this));
				} else if (statusCode != 404 && statusCode != 409) {
					// 404 and 409 are not treated as errors
					activity.runOnUiThread(new PinFailureRunnable(this, e));
				}
			} else {
				// Non-HTTP failures get the generic alert without looking at the throwable.
				activity.runOnUiThread(new PinGenericErrorRunnable(this));
			}
		}
	}
}
