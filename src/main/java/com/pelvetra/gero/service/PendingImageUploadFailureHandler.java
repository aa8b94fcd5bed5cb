package com.pelvetra.gero.service;

import com.pelvetra.gero.util.Preferences;

/**
 * This callback drops the stored pending image upload.
 */
final class PendingImageUploadFailureHandler extends com.loopj.android.a.f {
	final CTMService service;

	PendingImageUploadFailureHandler(CTMService service) {
		this.service = service;
	}

	@Override
	public final void a(int statusCode, String content) {
		Preferences.getInstance(service.getApplicationContext()).putString("key_pending_image_upload", null);
	}
}
