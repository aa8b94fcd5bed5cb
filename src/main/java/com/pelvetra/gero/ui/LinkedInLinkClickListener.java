package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.Preferences;
import com.google.analytics.tracking.android.MapBuilder;

/** When the user taps the Linked In button to link or unlink a Linked In account, do so. */
final class LinkedInLinkClickListener implements View.OnClickListener {
	LinkedInLinkClickListener(ProfileFragment profileFragment) {
		profile = profileFragment;
	}

	final ProfileFragment profile;

	@Override
	public final void onClick(View view) {
		// Link or unlink the account through the profile host activity.
		if(profile.host != null) {
			// Linked state is read fresh on each tap, from the same key refreshProfile uses for
			// the button icon, so the icon and the action agree.
			String currentlyLinkedLinkedInName = Preferences.getInstance(profile.getActivity()).getString("key_profile_linkedin_display", null);

			if(currentlyLinkedLinkedInName == null) {
				if(profile.analyticsTracker != null) {
					profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.linkLinkedInEvent, TrackingConstants.linkLinkedInLabel, null).build());
				}

				// "linkedin" is the account kind the host receives for both linking and unlinking.
				profile.host.onLinkAccount("linkedin");
			} else {
				if(profile.analyticsTracker != null) {
					profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.unlinkLinkedInEvent, TrackingConstants.unlinkLinkedInLabel, null).build());
				}

				profile.host.onUnlinkAccount("linkedin");
			}
		}
	}
}
