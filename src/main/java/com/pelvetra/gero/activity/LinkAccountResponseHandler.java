/*
 * Handles the reply to linking a phone number to the signed-in account. A 200 reply marks the
 * number verified, shows profile progress and asks LoginActivity to verify with the stored user id
 * and token. A failure marks the number unverified and picks an error dialog from the status.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.Preferences;

import org.apache.http.client.HttpResponseException;

final class LinkAccountResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final LoginActivity activity;
	/**
	 * Guards onFailure, so only the first failure writes the flag and shows a dialog.
	 */
	private boolean failureReported;

	LinkAccountResponseHandler(LoginActivity loginactivity) {
		failureReported = false;

		activity = loginactivity;
	}

	public final void onSuccess(int i, String s) {
		activity.runOnUiThread(new HideLinkProgressRunnable(this));

		Preferences preferences = Preferences.getInstance(activity);

		// Other success codes only hide the progress; no preference is written.
		if (i == 200) {
			preferences.putBoolean("key_profile_msisdn_verified", true);
			activity.runOnUiThread(new ShowRetrievingProfileRunnable(this));

			String userId = preferences.getString("key_ctm_userId", null);
			String token = preferences.getString("key_ctm_token", null);
			LoginActivity loginactivity = activity;

			activity.getString(R.string.successful_number_linking);
			loginactivity.verifyPinWithServer(
					activity
							.getString(R.string.successful_number_linking_but_unable_to_retrieve_profile),
					userId, token);
		}
	}

	public final void onFailure(Throwable throwable, String s) {
		if (!failureReported) {
			failureReported = true;

			Preferences preferences = Preferences.getInstance(activity);
			preferences.putBoolean("key_profile_msisdn_verified", false);

			super.onFailure(throwable);

			if (throwable instanceof HttpResponseException) {
				int i = (
						(HttpResponseException) throwable ).getStatusCode();

				// 400 and 401 are treated as a wrong PIN, which also clears the entered PIN; other
				// HTTP statuses go to ShowLinkFailureRunnable with the throwable.
				if ((i == 400) || (i == 401)) {
					activity.runOnUiThread(new ShowIncorrectPinRunnable(this));

				} else {
					activity.runOnUiThread(new ShowLinkFailureRunnable(this,
							throwable));
				}
			} else {
				activity.runOnUiThread(new ShowLinkGenericErrorRunnable(this));
			}
		}
	}
}
