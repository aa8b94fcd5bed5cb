/*
 * Small replacement for aSmack's SmackAndroid, which the Smack 4.0.7 jars on the registry do not
 * carry. The app connects to a given host and port, so no DNS resolver has to be set up: init
 * only hands out the one instance, and onDestroy has nothing to release.
 */
package org.jivesoftware.smack;

import android.content.Context;

public final class SmackAndroid {

	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null)
			instance = new SmackAndroid();
		return instance;
	}

	public synchronized void onDestroy() {
		instance = null;
	}
}
