/*
 * Stand-in for the Facebook Android SDK 3.x, which no registry serves as a jar (only as an AAR).
 * The stand-in Session is never canceled, so nothing throws it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
	public FacebookOperationCanceledException() {
	}

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
