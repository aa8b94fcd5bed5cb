/*
 * Settings preference click handler that opens the updater library's UpdaterActivity over
 * SettingsActivity. Returning true tells the preference framework that the click was fully
 * handled.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.preference.Preference;

import ph.com.calmebex.updater.UpdaterActivity;

final class OpenUpdaterPreferenceListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	OpenUpdaterPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		final Intent intent = new Intent(activity, UpdaterActivity.class);
		activity.startActivity(intent);

		return true;
	}
}
