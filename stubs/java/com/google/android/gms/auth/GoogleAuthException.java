/*
 * Stand-in for Google Play services (auth), which no registry serves as a jar.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException() {
	}

	public GoogleAuthException(String message) {
		super(message);
	}
}
