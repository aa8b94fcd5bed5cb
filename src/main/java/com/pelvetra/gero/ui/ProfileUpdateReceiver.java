package com.pelvetra.gero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives ProfileUpdated broadcasts and tells the profile to refresh itself. */
final class ProfileUpdateReceiver extends BroadcastReceiver {
	ProfileUpdateReceiver(ProfileFragment profileFragment) {
		profile = profileFragment;
	}

	/** The profile to refresh when an update is received. */
	final ProfileFragment profile;

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Runs on the main thread. refreshProfile skips all view updates when the fragment has no
		// view.
		profile.refreshProfile();
	}

}
