/*
 * Stand-in for the Facebook Android SDK 3.x, which no registry serves as a jar (only as an AAR).
 */
package com.facebook;

public class Response {
	private final Request request;

	Response(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
