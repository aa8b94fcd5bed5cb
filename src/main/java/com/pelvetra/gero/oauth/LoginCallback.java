package com.pelvetra.gero.oauth;

/**
 * Receives the outcome of one OAuthManager login. Subclasses override only the calls their
 * provider makes; the others do nothing.
 */
public abstract class LoginCallback {

	/**
	 * Facebook and Google+ deliver a single access token.
	 */
	public void onAccessTokenReceived(String accessToken) {

	}

	/**
	 * Twitter and LinkedIn deliver an OAuth 1.0a token and its secret.
	 */
	public void onOAuthTokenReceived(String token, String tokenSecret) {

	}

	/**
	 * The login failed; the text is ready to show.
	 */
	public void onLoginError(String message) {

	}

	/**
	 * Google+ has opened a screen of its own for the user to resolve a connection problem.
	 */
	public void onResolutionStarted() {

	}
}
