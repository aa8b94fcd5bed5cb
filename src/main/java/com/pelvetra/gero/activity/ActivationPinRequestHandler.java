/*
 * Handles the server reply to an activation PIN request made from LoginActivity. A reply that
 * parses and has no failing result field opens PINVerificationActivity with the number, activation
 * code, both URIs and key_with_auth set to false. A failure becomes an error dialog chosen by HTTP
 * status. All UI work is posted through runOnUiThread as small Runnables that reach back through
 * this handler's activity field.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

final class ActivationPinRequestHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final LoginActivity activity;

	/**
	 * Set by the first onFailure call, so repeated failure callbacks show at most one dialog.
	 */
	private boolean failureReported;

	String pinRequestUri;

	public ActivationPinRequestHandler(LoginActivity loginactivity,
			String pinrequesturi) {
		failureReported = false;

		activity = loginactivity;
		pinRequestUri = pinrequesturi;
	}

	public final void onSuccess(int i, String s) {
		try {
			activity.runOnUiThread(new ResetUiRunnable(this));
			JSONObject temp = new JSONObject(s);

			// A missing result field counts as success; a present one must equal "success",
			// ignoring case.
			if (temp.has("result")) {
				if (!"success".equalsIgnoreCase(temp.getString("result"))) {
					activity.runOnUiThread(new ShowJsonErrorRunnable(this));
					return;
				}
			}
			String pinverificationuri = null;
			if (temp.has("pin_verification_uri")) {
				pinverificationuri = temp.getString("pin_verification_uri");
			}

			Intent intent = new Intent(activity, PINVerificationActivity.class);
			intent.putExtra("key_msisdn", activity.fullMsisdn);
			intent.putExtra("key_activation_code", activity.activationCode);
			intent.putExtra("key_pin_verification_uri", pinverificationuri);
			intent.putExtra("key_pin_request_uri", pinRequestUri);
			intent.putExtra("key_with_auth", false);

			activity.startActivity(intent);

		} catch (JSONException jsonexception) {
			activity.runOnUiThread(new ShowJsonErrorRunnable(this));

		} catch (NullPointerException npe) {
			activity.runOnUiThread(new ShowNullResponseErrorRunnable(this));
		}
	}

	public final void onFailure(Throwable throwable, String s) {
		if (!failureReported) {
			failureReported = true;
			if (throwable instanceof HttpResponseException) {
				int i = ((HttpResponseException) throwable).getStatusCode();

				// 400 and 403 get their own messages, 404 and 409 post no dialog, and every other
				// status gets the generic HTTP error.
				if (i == 400) {
					activity.runOnUiThread(new ShowBadRequestErrorRunnable(this));

				} else if (i == 403) {
					activity.runOnUiThread(new ShowForbiddenErrorRunnable(this));

				} else if ((i != 404) && (i != 409)) {
					activity.runOnUiThread(new ShowHttpErrorRunnable(this));
				}

			} else {
				activity.runOnUiThread(new ShowNetworkErrorRunnable(this));
			}
		}
	}
}
