/*
 * Handles the reply to the PIN request and turns each outcome into a runnable on the UI thread. A
 * 200 reply whose result is success posts the verified runnable with the optional
 * pin_verification_uri. Failures are mapped by HTTP status to specific alerts.
 */
package com.pelvetra.gero.activity;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

final class PinVerificationHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final MainActivity activity;
	/**
	 * Set by the first onFailure so that later failure callbacks are ignored; onSuccess neither
	 * reads nor sets it.
	 */
	private boolean handled;
	
	String pinCode;

	PinVerificationHandler(MainActivity mainactivity, String pin_code) {
		handled = false;
		activity = mainactivity;
		pinCode = pin_code;
	}

	@Override
	public final void onSuccess(int i, String s) {
		if (i != 200) {
			activity.runOnUiThread(new GenericErrorRunnable(this));
		} else {
			try {		
				JSONObject jsonobject = new JSONObject(s);
				boolean flag;
				String pin_uri;
				if (jsonobject.has("result")) {
					flag = jsonobject.getString("result").equalsIgnoreCase(
							"success");
				} else {
					flag = false;
				}
				if (jsonobject.has("pin_verification_uri")) {
					pin_uri = jsonobject.getString("pin_verification_uri");
				} else {
					pin_uri = null;
				}
				// A 200 reply whose result is missing or is not success, compared
				// case-insensitively, posts no runnable at all.
				if (flag) {
					activity.runOnUiThread(new PinVerifiedRunnable(this,
							pin_uri));
				}
			} catch (JSONException e) {
				activity.runOnUiThread(new GenericErrorRunnable(this));
			}
		}
	}

	@Override
	public final void onFailure(Throwable throwable, String s) {
		if (handled) {
			return;
		}
		handled = true;
		if (throwable instanceof HttpResponseException) {
			int i = ((HttpResponseException) throwable).getStatusCode();
			if (i == 400) {
				activity.runOnUiThread(new InvalidNumberRunnable(this));
			} else if (i == 403) {
				activity.runOnUiThread(new PinMaxedOutRunnable(this));
			} else if (i != 404) {
				if (i != 409) {
					activity.runOnUiThread(new PinRequestErrorRunnable(this));
				}
			}
		} else {
			activity.runOnUiThread(new PinNetworkErrorRunnable(this));
		}
	}

}
