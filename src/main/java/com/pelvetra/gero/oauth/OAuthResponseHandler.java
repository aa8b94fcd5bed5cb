/*
 * Empty callback hooks for an OAuth exchange's start, success with one or two tokens, failure and
 * finish.
 */
package com.pelvetra.gero.oauth;

public class OAuthResponseHandler {
	public void onStart() {

	}

	public void onSuccess(String accessToken) {

	}

	public void onSuccess(String token, String accessTokenSecret) {

	}

	public void onFailure(String msg) {

	}

	public void onFailure() {

	}

	public void onFinish() {

	}
}
