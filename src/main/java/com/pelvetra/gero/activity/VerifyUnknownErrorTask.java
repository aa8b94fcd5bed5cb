/*
 * Posted by VerifyMsisdnHandler's one-argument failure when the throwable is not an
 * HttpResponseException. It closes the progress dialog, frees orientation and shows the generic
 * system error.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class VerifyUnknownErrorTask implements Runnable {
    final VerifyMsisdnHandler owner;

    VerifyUnknownErrorTask(VerifyMsisdnHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_system_or_generic));
    }
}
