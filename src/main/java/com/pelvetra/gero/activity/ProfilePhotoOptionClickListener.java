/*
 * Acts on the option picked in the profile photo dialog by its label, tracking each choice first.
 * Camera starts the activity's photo capture, Gallery opens an image picker, and any other label
 * removes the photo.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;

final class ProfilePhotoOptionClickListener implements DialogInterface.OnClickListener {  
	final MainActivity activity;
    final String name;
    final String value;

    ProfilePhotoOptionClickListener(MainActivity mainactivity, String s, String s1) {
        activity = mainactivity;
        name = s;
        value = s1;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Index i is looked up in photoOptions, so the dialog must be built from that same array.
        if (activity.photoOptions[i].equals("Camera")) {
            activity.trackEvent(TrackingConstants.PROFILE_PHOTO_FROM_CAMERA, TrackingConstants.PROFILE_PHOTO_FROM_CAMERA);
            activity.takePhoto();
        } else if (activity.photoOptions[i].equals("Gallery")) {
            activity.trackEvent(TrackingConstants.PROFILE_PHOTO_FROM_GALLERY, TrackingConstants.PROFILE_PHOTO_FROM_GALLERY);
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            // The picked image comes back to the activity's onActivityResult with request code
            // 40000.
            activity.startActivityForResult(intent, 40000);
        } else {
            activity.trackEvent(TrackingConstants.PROFILE_PHOTO_REMOVED, TrackingConstants.PROFILE_PHOTO_REMOVED);
            // When online, removal goes to the server with the orientation locked and a progress
            // dialog shown, and the reply is answered through activity.responseHandler.
            if (activity.isNetworkConnected()) {
                activity.lockCurrentOrientation();
                CTMDialog.showProgressDialog(activity, activity.getString(R.string.pd_lbl_saving_profile));
                ProfileApi.removeProfilePhoto(name, value, activity.responseHandler);
            } else {
                // When offline, removal only clears the pending upload and cover URI preferences,
                // refreshes the profile view and broadcasts the profile update.
                Preferences.getInstance(activity).putString("key_pending_image_upload", "");
                Preferences.getInstance(activity).putString("key_profile_pic_cover_uri", "");
                activity.profileFragment.refreshProfile();
                Intent intent = new Intent();
                intent.setAction("com.pelvetra.gero.broadcast.profileUpdated");
                activity.sendBroadcast(intent);
            }
        }
    }
}
