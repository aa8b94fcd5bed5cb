/*
 * Toggles the Facebook link from the profile screen: a tap reads the stored Facebook display name,
 * then asks the host activity to link the account when none is stored or to unlink it otherwise.
 * The matching analytics event is logged before the host call.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.Preferences;
import com.google.analytics.tracking.android.MapBuilder;

/** When the user taps the Facebook button, link or unlink a Facebook account. */
final class FacebookLinkClickListener implements View.OnClickListener {
	FacebookLinkClickListener(ProfileFragment profileFragment) {
		profile = profileFragment;
	}

	final ProfileFragment profile;

	@Override
	public final void onClick(View view) {
		// Link or unlink the account through the profile host activity.
		if(profile.host != null) {
			// The same preference key picks the linked or unlinked button image in
			// ProfileFragment.refreshProfile, so the action taken matches the image shown.
			String currentlyLinkedFacebookName = Preferences.getInstance(profile.getActivity()).getString("key_profile_fb_display", null);

			if(currentlyLinkedFacebookName == null) {
				if(profile.analyticsTracker != null) {
					profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.linkFacebookEvent, TrackingConstants.linkFacebookLabel, null).build());
				}

				profile.host.onLinkAccount("facebook");
			} else {
				if(profile.analyticsTracker != null) {
					profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.unlinkFacebookEvent, TrackingConstants.unlinkFacebookLabel, null).build());
				}

				profile.host.onUnlinkAccount("facebook");
			}
		}
	}
}
