/*
 * On a successful response, clears the pending status and pending image upload preferences, then
 * fetches profile details using the stored user id and token.
 */
package com.pelvetra.gero.service;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class LoginRetryFailureHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final CTMService service;

	LoginRetryFailureHandler(CTMService service) {
		this.service = service;
	}

	@Override
	public final void onSuccess(int statusCode, String content) {
		// A missing user id or token is passed as an empty string.
		String userId = Preferences.getInstance(service.getApplicationContext()).getString("key_ctm_userId", "");
		String token = Preferences.getInstance(service.getApplicationContext()).getString("key_ctm_token", "");
		Preferences.getInstance(service.getApplicationContext()).putString("key_pending_status", null);
		Preferences.getInstance(service.getApplicationContext()).putString("key_pending_image_upload", null);
		ProfileApi.fetchProfileDetails(userId, token, new ProfileResponseHandler(Preferences.getInstance(service.getApplicationContext()), service.getApplicationContext()));
	}
}
