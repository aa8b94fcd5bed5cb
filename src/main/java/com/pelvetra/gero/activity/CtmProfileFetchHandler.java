/*
 * Profile-fetch callback for the login path that is not withAuth. It lets the base
 * ProfileResponseHandler handle the reply, then posts a UI step: the import-contacts dialog on
 * success, or a profile-unavailable message on failure.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class CtmProfileFetchHandler extends ProfileResponseHandler {
	final LoginResponseHandler handler;

	CtmProfileFetchHandler(LoginResponseHandler handler, Preferences preferences, Context context) {
		super(preferences, context);
		this.handler = handler;
	}

	@Override
	public final void onSuccess(final int statusCode, final String response) {
		// Base handling finishes before the UI runnable is posted, so whatever it does with the
		// response is done before the dialog appears.
		super.onSuccess(statusCode, response);

		handler.activity.runOnUiThread(new PostLoginRunnable(this));
	}

	@Override
	public final void onFailure(final Throwable e, final String content) {
		// Base failure handling runs first, unlike in WithAuthProfileFetchHandler.
		super.onFailure(e, content);

		handler.activity.runOnUiThread(new ProfileUnavailableRunnable(this));
	}
}
