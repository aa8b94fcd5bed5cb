/*
 * Handles Facebook session state changes during login. Once a session opens without error, it
 * sends an asynchronous request for the current user and gives the access token to a
 * FacebookUserCallback. On any exception it reports a localized error through the manager's
 * LoginCallback and clears the manager's activity.
 */
package com.pelvetra.gero.oauth;

import com.pelvetra.gero.R;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

/** facebook callbacks */
final class FacebookSessionCallback implements Session.StatusCallback {
	/**
	 * FacebookUserCallback reaches the manager's callback and activity through this field.
	 */
	final OAuthManager	manager;

	FacebookSessionCallback(OAuthManager oAuthManager) {
		this.manager = oAuthManager;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (exception == null) {
			// With no exception, only an opened session goes further; other states are ignored.
			if (session.isOpened()) {
				String accessToken = session.getAccessToken();

				Request.GraphUserCallback callback = new FacebookUserCallback(this, accessToken);
				Request r = Request.newMeRequest(session, callback);
				Request.executeBatchAsync(r);
			}
		} else {
			if (exception instanceof FacebookOperationCanceledException) {
				manager.callback.onLoginError(manager.activity
						.getString(R.string.error_fb_permission_denied));
				manager.activity = null;
			} else {
				String exMsg = exception.getMessage();
				// An error whose message contains "denied" is treated like a cancellation and gets
				// the permission-denied text; a null message falls through to the generic error.
				if ((exMsg != null) && exMsg.contains("denied")) {
					manager.callback.onLoginError(manager.activity
							.getString(R.string.error_fb_permission_denied));
					manager.activity = null;
				} else {
					manager.callback.onLoginError(manager.activity
							.getString(R.string.error_system_or_generic));
					manager.activity = null;
				}
			}
		}
	}

}
