/*
 * Turns a sync failure into an alert. After closing the progress dialog and unlocking the
 * orientation, it shows the no-internet message for an UnknownHostException and the generic error
 * for anything else.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import java.net.UnknownHostException;

final class NetworkErrorRunnable implements Runnable {
	final SyncResponseHandler owner;
    final Throwable error;

    NetworkErrorRunnable(SyncResponseHandler syncresponsehandler, Throwable throwable) {
        owner = syncresponsehandler;
        error = throwable;
    }

    public final void run() {
        int i;
        try {
            // the cast fails for anything other than an UnknownHostException
            if ((UnknownHostException) error != null) {
                i = R.string.err_no_internet;
            } else {
                i = R.string.error_system_or_generic;
            }
        } catch (ClassCastException e) {
            // A Throwable of any other type lands here and gets the generic message; a null error
            // passes the cast, fails the null check and also gets it.
            i = R.string.error_system_or_generic;
        }
        CTMDialog.dismissProgressDialog();
        owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(owner.activity, owner.activity.getString(i));
    }
}
