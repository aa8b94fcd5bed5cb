package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.MapBuilder;

/** User can view their display picture by tapping on it. */
final class ProfileImageClickListener implements View.OnClickListener {
    ProfileImageClickListener(ProfileFragment profileFragment) {
        profile = profileFragment;
    }

    /** The profile whose profile image this is. */
    final ProfileFragment profile;

    @Override
    public final void onClick(View v) {
        // The view event is logged even without a host. The host alone decides how the picture is
        // shown.
        if(profile.analyticsTracker != null)
            profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.profilePhotoViewEvent, TrackingConstants.profilePhotoViewLabel, null).build());

        if(profile.host != null)
            profile.host.onProfileImageClick();
    }

}
