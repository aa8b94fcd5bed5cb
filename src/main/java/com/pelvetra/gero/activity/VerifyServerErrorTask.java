/*
 * Posted by VerifyMsisdnHandler's two-argument failure for an HTTP status other than 400 or 401,
 * after the body parse. It closes the progress dialog, frees orientation and shows the generic
 * error.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class VerifyServerErrorTask implements Runnable {
    final VerifyMsisdnHandler owner;

    VerifyServerErrorTask(VerifyMsisdnHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_system_or_generic));
    }
}
