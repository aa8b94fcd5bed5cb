package com.pelvetra.gero.ui;

import android.view.ViewTreeObserver;

/**
 * removeGlobalOnLayoutListener is deprecated, but it is the only removal call available before API
 * 16.
 */
@SuppressWarnings("deprecation")
final class ProfileImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /** The profile image to lay out. */
    final ProfileFragment profile;

    ProfileImageLayoutListener(ProfileFragment profileFragment) {
        profile = profileFragment;
    }

    /**
     * The listener is removed first, so it runs once and later layouts do not reload the image.
     */
    @Override
    public final void onGlobalLayout() {
        // Remove this listener.
        profile.profileImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // Record the measured dimensions and load the profile image.
        profile.imageWidth = profile.profileImage.getWidth();
        profile.imageHeight = profile.profileImage.getHeight();
        profile.loadProfileImage();
    }

}
