/*
 * Stand-in for the Google Analytics v3 SDK, which no registry serves as a jar; it records nothing:
 * send() drops the hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> params = new HashMap<String, String>();

	Tracker(String name, String trackingId) {
		params.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		params.put(key, value);
	}

	public void send(Map<String, String> hit) {
	}
}
