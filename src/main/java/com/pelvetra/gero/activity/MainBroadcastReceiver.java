/*
 * Reacts to app-wide broadcasts for MainActivity: the terminateAccount action quits the app and
 * the loggedOut action prepares logout. The two checks are independent, and any other action
 * causes no change.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainBroadcastReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MainBroadcastReceiver(MainActivity mainactivity) {
		activity = mainactivity;
	}

	public final void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();

		if ("com.pelvetra.gero.broadcast.terminateAccount".equals(action)) {
			activity.quitApp();
		}

		if ("com.pelvetra.gero.broadcast.loggedOut".equals(action)) {
			activity.prepareLogOut();
		}

		"com.pelvetra.gero.broadcast.noInternet".equals(action);
	}
}
