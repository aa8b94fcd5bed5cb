/*
 * Receives the outcome of a token-authorized request: the response body on success, or the
 * exception on failure.
 */
package com.pelvetra.gero.util;

public interface TokenRequestHandler {
	public void onSuccess(String body);
	public void onFail(Exception e);
}
