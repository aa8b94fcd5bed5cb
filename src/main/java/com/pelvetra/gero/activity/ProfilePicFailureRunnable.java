/*
 * Posted by the upload handler on the first failure that comes without a response string: it
 * closes the progress dialog, unlocks the orientation and shows the generic error alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ProfilePicFailureRunnable implements Runnable {
    final ProfilePicUploadHandler handler;

    ProfilePicFailureRunnable(ProfilePicUploadHandler profilepicuploadhandler) {
        handler = profilepicuploadhandler;
    }

    public final void run() {
        CTMDialog.dismissProgressDialog();
        handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(handler.activity, handler.activity.getString(R.string.error_system_or_generic));
    }
}
