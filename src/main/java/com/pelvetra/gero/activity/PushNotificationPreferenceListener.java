/*
 * Reacts to the settings toggle by broadcasting the start or stop location action that matches the
 * new value. It returns true so the preference saves the value.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.preference.Preference;

import com.pelvetra.gero.constants.LocationBroadcasts;
import com.pelvetra.gero.util.Preferences;

final class PushNotificationPreferenceListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;

	PushNotificationPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {

		final Preferences prefs = Preferences.getInstance(activity);

		// newValue must be a Boolean, as a checkbox or switch preference supplies; any other type
		// throws ClassCastException here.
		if ((Boolean) newValue) {
			activity.sendBroadcast(new Intent(LocationBroadcasts.startLocationAction));

		} else {

			activity.sendBroadcast(new Intent(LocationBroadcasts.stopLocationAction));
		}

		return true;
	}

}
