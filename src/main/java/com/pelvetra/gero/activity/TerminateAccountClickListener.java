/*
 * Settings click handler for account termination. It logs the deactivate-account event, then shows
 * a cancelable confirmation dialog whose TerminateAccountDialogListener acts on the answer.
 * Returning false leaves default preference click handling in place.
 */
package com.pelvetra.gero.activity;

import android.preference.Preference;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.CTMDialog;

final class TerminateAccountClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	TerminateAccountClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {

		activity.trackEvent(TrackingConstants.deactivateAccountEvent,
			TrackingConstants.deactivateAccountLabel);

		CTMDialog.showCancelableDialog(activity, activity.getString(R.string.terminate_acct_confirm),
			new TerminateAccountDialogListener(this));

		return false;
	}
}
