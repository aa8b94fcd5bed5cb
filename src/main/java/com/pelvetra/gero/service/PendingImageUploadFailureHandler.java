/*
 * Clears the pending image upload preference once the request succeeds; no other response is
 * handled here.
 */
package com.pelvetra.gero.service;

import com.pelvetra.gero.util.Preferences;

final class PendingImageUploadFailureHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final CTMService service;

	PendingImageUploadFailureHandler(CTMService service) {
		this.service = service;
	}

	@Override
	public final void onSuccess(int statusCode, String content) {
		Preferences.getInstance(service.getApplicationContext()).putString("key_pending_image_upload", null);
	}
}
