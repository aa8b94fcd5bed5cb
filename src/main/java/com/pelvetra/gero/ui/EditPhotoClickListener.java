package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.MapBuilder;

/** Let the host edit the profile photo when the user taps the edit profile photo button. */
final class EditPhotoClickListener implements View.OnClickListener {

    EditPhotoClickListener(ProfileFragment profileFragment) {
        profile = profileFragment;
    }

    /** The profile whose pic we want to edit. */
    final ProfileFragment profile;

    @Override
    public final void onClick(View v) {
        // Tracking needs the tracker from onActivityCreated, and the host call needs an attached
        // host. Each step is skipped on its own.
        if(profile.analyticsTracker != null)
            profile.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.profilePhotoEditEvent, TrackingConstants.profilePhotoEditLabel, null).build());

        if(profile.host != null)
            profile.host.onEditPhotoClick();
    }

}
