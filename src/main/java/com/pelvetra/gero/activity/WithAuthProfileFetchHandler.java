/*
 * Profile-fetch callback for the withAuth login path. On success it runs base handling, then
 * finishes the PIN verification activity through CtmLoginSuccessRunnable. On failure it skips base
 * failure handling and finishes through CtmLoginFailureRunnable.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class WithAuthProfileFetchHandler extends ProfileResponseHandler {
	final LoginResponseHandler handler;

	WithAuthProfileFetchHandler(LoginResponseHandler handler, Preferences preferences, Context context) {
		super(preferences, context);
		this.handler = handler;
	}

	@Override
	public final void onSuccess(final int statusCode, final String response) {
		super.onSuccess(statusCode, response);

		handler.activity.runOnUiThread(new CtmLoginSuccessRunnable(this));
	}

	@Override
	public final void onFailure(final Throwable e, final String content) {
		handler.activity.runOnUiThread(new CtmLoginFailureRunnable(this));
	}
}
