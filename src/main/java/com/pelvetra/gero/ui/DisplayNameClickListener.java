package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.MapBuilder;

/** Let the host edit the display name when the user taps it. */
final class DisplayNameClickListener implements View.OnClickListener {
	DisplayNameClickListener(ProfileFragment profileFragment) {
		profile = profileFragment;
	}

	/** The profile whose name needs editing. */
	final ProfileFragment profile;

	@Override
	public final void onClick(View v) {
		// Let the host activity decide what to do in light of the current username.
		if(profile.analyticsTracker != null)
			profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.profileNameEditEvent, TrackingConstants.profileNameEditLabel, null).build());

		// Passes the text currently shown. That can be the layout's placeholder, since
		// refreshProfile leaves the text unchanged when no name is stored.
		String username = profile.nameView.getText().toString();
		if(profile.host != null)
			profile.host.onNameEdit(username);
	}

}
