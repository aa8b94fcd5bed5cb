/*
 * Toggles the Twitter link from the profile screen: a tap reads the stored Twitter display name,
 * then asks the host activity to link the account if none is stored or to unlink it otherwise.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.Preferences;
import com.google.analytics.tracking.android.MapBuilder;

/** When the user taps the Twitter button, link or unlink a Twitter account. */
final class TwitterLinkClickListener implements View.OnClickListener {
	TwitterLinkClickListener(ProfileFragment profileFragment) {
		profile = profileFragment;
	}

	final ProfileFragment profile;

	@Override
	public final void onClick(View view) {
		// Link or unlink the account through the profile host activity.
		if(profile.host != null) {
			// With no host nothing runs, not even the analytics event; otherwise the event
			// matching the link or unlink choice goes out before the host call.
			String currentlyLinkedTwitterName = Preferences.getInstance(profile.getActivity()).getString("key_profile_twitter_display", null);

			if(currentlyLinkedTwitterName == null) {
				if(profile.analyticsTracker != null) {
					profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.linkTwitterEvent, TrackingConstants.linkTwitterLabel, null).build());
				}

				profile.host.onLinkAccount("twitter");
			} else {
				if(profile.analyticsTracker != null) {
					profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.unlinkTwitterEvent, TrackingConstants.unlinkTwitterLabel, null).build());
				}

				profile.host.onUnlinkAccount("twitter");
			}
		}
	}
}
