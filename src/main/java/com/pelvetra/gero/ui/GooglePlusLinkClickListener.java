package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.Preferences;
import com.google.analytics.tracking.android.MapBuilder;

/** When the user taps the Google Plus button to link or unlink a Google Plus account, do so. */
final class GooglePlusLinkClickListener implements View.OnClickListener {
	GooglePlusLinkClickListener(ProfileFragment profileFragment) {
		profile = profileFragment;
	}

	final ProfileFragment profile;

	@Override
	public final void onClick(View view) {
		// Link or unlink the account through the profile host activity.
		if(profile.host != null) {
			// Linked state is read fresh on each tap, from the same key refreshProfile uses for
			// the button icon, so the icon and the action agree.
			String currentlyLinkedGooglePlusName = Preferences.getInstance(profile.getActivity()).getString("key_profile_google_plus_display", null);

			if(currentlyLinkedGooglePlusName == null) {
				if(profile.analyticsTracker != null) {
					profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.linkGoogleEvent, TrackingConstants.linkGoogleLabel, null).build());
				}

				// "googleplus" is the account kind the host receives for both linking and
				// unlinking.
				profile.host.onLinkAccount("googleplus");
			} else {
				if(profile.analyticsTracker != null) {
					profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.unlinkGoogleEvent, TrackingConstants.unlinkGoogleLabel, null).build());
				}

				profile.host.onUnlinkAccount("googleplus");
			}
		}
	}
}
