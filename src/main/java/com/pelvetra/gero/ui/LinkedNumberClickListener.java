/*
 * Sends a mobile-edit analytics event when the linked number is tapped, then hands the host
 * activity the stored number and its verified flag.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.MapBuilder;

/** When the user taps the linked number, let the host handle the number. */
final class LinkedNumberClickListener implements View.OnClickListener {
    LinkedNumberClickListener(ProfileFragment profileFragment) {
        profile = profileFragment;
    }

    /** The profile to update if needed. */
    final ProfileFragment profile;

    @Override
    public final void onClick(View v) {
        if(profile.analyticsTracker != null)
            profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.profileMobileEditEvent, TrackingConstants.profileMobileEditLabel, null).build());

        if(profile.host != null) {
            // A missing flag counts as verified and a missing number arrives as an empty string,
            // whereas refreshProfile shows the no-number text in that case.
            boolean msisdnVerified = profile.prefs.getBoolean("key_profile_msisdn_verified", true);
            String msisdn = profile.prefs.getString("key_profile_msisdn", "");
            profile.host.onNumberClick(msisdn, msisdnVerified);
        }

    }

}
