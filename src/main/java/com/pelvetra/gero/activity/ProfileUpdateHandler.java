/*
 * Receives the HTTP result of a profile update for MainActivity and moves all dialog work onto the
 * UI thread. A 200 closes the progress UI, clears the stored profile number and fetches fresh
 * profile details using the stored user id and token. Any other status, or a failure, shows an
 * error.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class ProfileUpdateHandler extends com.loopj.android.http.AsyncHttpResponseHandler {


	/**
	 * Keeps repeated failure callbacks from stacking error dialogs; only the first failure is
	 * shown.
	 */
	private boolean errorReported = false;
	final MainActivity activity;

	ProfileUpdateHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int statusCode, String response) {
		if(statusCode != 200)
		{
			activity.runOnUiThread(new ErrorDialogTask(this));
		}
		else
		{
			activity.runOnUiThread(new ProfileUpdateSuccessTask(this));
			Preferences.getInstance(activity).putString("key_profile_msisdn", null);
			ProfileApi.fetchProfileDetails(
					Preferences.getInstance(activity).getString("key_ctm_userId", ""),
					Preferences.getInstance(activity).getString("key_ctm_token", ""),
							new ProfileResponseHandler(
									Preferences.getInstance(activity),
									activity.getApplicationContext()));
		}
	}

	@Override
	public final void onFailure(Throwable error, String str) {
		if (!errorReported) {
			errorReported = true;
			activity.runOnUiThread(new ProfileUpdateErrorTask(this, error));
		}
	}
}
