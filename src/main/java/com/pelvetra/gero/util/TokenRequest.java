/*
 * Pairs an HTTP request with the handler that receives its outcome, plus the retry flag
 * TokenManager uses to allow one resend after a 401.
 */
package com.pelvetra.gero.util;

import org.apache.http.client.methods.HttpUriRequest;

public class TokenRequest {
	/**
	 * Starts false. TokenManager sets it on the first 401, and a request already marked is not
	 * retried again.
	 */
	private boolean retry = false;
	private HttpUriRequest httpUriRequest;
	private TokenRequestHandler handler;
	
	public TokenRequest(HttpUriRequest httpUriRequest, TokenRequestHandler handler) {
		this.httpUriRequest = httpUriRequest;
		this.handler = handler;
	}
	
	public boolean isRetry() {
		return retry;
	}
	public void setRetry(boolean retry) {
		this.retry = retry;
	}
	public HttpUriRequest getHttpUriRequest() {
		return httpUriRequest;
	}
	public void setHttpUriRequest(HttpUriRequest httpUriRequest) {
		this.httpUriRequest = httpUriRequest;
	}
	public TokenRequestHandler getHandler() {
		return handler;
	}
	public void setHandler(TokenRequestHandler handler) {
		this.handler = handler;
	}
}
