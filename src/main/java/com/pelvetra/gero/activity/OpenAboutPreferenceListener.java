/*
 * Settings preference click handler that opens AboutActivity over SettingsActivity. Returning true
 * tells the preference framework that the click was fully handled.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.preference.Preference;

final class OpenAboutPreferenceListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	OpenAboutPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		final Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivity(intent);

		return true;
	}
}
