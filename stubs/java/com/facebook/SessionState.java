/*
 * Stand-in for the Facebook Android SDK 3.x, which no registry serves as a jar (only as an AAR).
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
