/*
 * On a settings click, sends an app-view hit through the default Google Analytics tracker, with
 * the screen name set to messageAlertTonesEvent. Returning false lets the preference's own click
 * handling continue.
 */
package com.pelvetra.gero.activity;

import android.preference.Preference;

import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

final class SendAnalyticsPreferenceListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	SendAnalyticsPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// send analytics here

		final Tracker tracker = GoogleAnalytics.getInstance(activity).getDefaultTracker();
		// getDefaultTracker can return null when no default tracker exists; in that case nothing
		// is sent and the click still proceeds.
		if (tracker != null) {
			tracker.send(MapBuilder.createAppView().set("&cd", TrackingConstants.messageAlertTonesEvent)
				.build());
		}

		return false;
	}
}
