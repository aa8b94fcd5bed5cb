/*
 * Runs on the UI thread after the profile picture request succeeds: it refreshes the profile
 * fragment, then unlocks the orientation and closes the progress dialog.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.util.CTMDialog;

final class ProfilePicSuccessRunnable implements Runnable {
    final ProfilePicUploadHandler handler;

    ProfilePicSuccessRunnable(ProfilePicUploadHandler profilepicuploadhandler) {
        handler = profilepicuploadhandler;
    }

    public final void run() {
        handler.activity.profileFragment.refreshProfile();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.dismissProgressDialog();
    }
}
