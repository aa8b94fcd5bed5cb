/*
 * Stand-in for the Google Analytics v3 SDK, which no registry serves as a jar; it records nothing.
 * Only the members that the project calls are here.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private Tracker defaultTracker;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** As in the SDK, the first tracker made becomes the default tracker. */
	public synchronized Tracker getTracker(String name, String trackingId) {
		Tracker tracker = trackers.get(name);
		if (tracker == null) {
			tracker = new Tracker(name, trackingId);
			trackers.put(name, tracker);
			if (defaultTracker == null) {
				defaultTracker = tracker;
			}
		}
		return tracker;
	}

	/** Null until a tracker was made or set. */
	public synchronized Tracker getDefaultTracker() {
		return defaultTracker;
	}

	public synchronized void setDefaultTracker(Tracker tracker) {
		defaultTracker = tracker;
	}
}
