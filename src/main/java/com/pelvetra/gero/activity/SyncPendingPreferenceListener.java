/*
 * Stores the new key_sync_pending value and, when it turns on, broadcasts checkForSyncPending. It
 * returns true so the preference also keeps the value.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.preference.Preference;

import com.pelvetra.gero.util.Preferences;

final class SyncPendingPreferenceListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;

	SyncPendingPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {

		final Preferences prefs = Preferences.getInstance(activity);

		if ((Boolean) newValue) {
			// Written before the broadcast so that a receiver reading key_sync_pending already
			// sees true; the later write stores the same value again.
			prefs.putBoolean("key_sync_pending", true);

			activity.sendBroadcast(new Intent("com.pelvetra.gero.broadcast.checkForSyncPending"));
		}

		prefs.putBoolean("key_sync_pending", ((Boolean) newValue).booleanValue());

		return true;
	}
}
