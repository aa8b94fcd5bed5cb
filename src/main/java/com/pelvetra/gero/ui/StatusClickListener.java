package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.MapBuilder;

/** When the user taps the status edit button, let the host edit the status. */
final class StatusClickListener implements View.OnClickListener {
	StatusClickListener(ProfileFragment profileFragment) {
		profile = profileFragment;
	}

	/** The profile whose status needs editing. */
	final ProfileFragment profile;

	@Override
	public final void onClick(View v) {
		// Tracking is skipped until onActivityCreated has set the tracker, and the host call is
		// skipped while the fragment is detached.
		if(profile.analyticsTracker != null)
			profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.profileStatusEditEvent, TrackingConstants.profileStatusEditLabel, null).build());
		if(profile.host != null)
			profile.host.onStatusEdit();
	}

}
