/*
 * Finishes a Facebook login when the user request returns. If a user object came back, it passes
 * the access token captured by the session callback to the manager's LoginCallback and clears the
 * manager's activity; a null user produces no callback.
 */
package com.pelvetra.gero.oauth;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

final class FacebookUserCallback implements Request.GraphUserCallback {
	final FacebookSessionCallback	outer;
	final String					accessToken;

	FacebookUserCallback(FacebookSessionCallback outer, String accessToken) {
		this.outer = outer;
		this.accessToken = accessToken;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		if (user != null) {
			outer.manager.callback.onAccessTokenReceived(accessToken);
			outer.manager.activity = null;
		}
	}
}
