/*
 * Posted when VerifyMsisdnHandler's success callback carries a status other than 200. It closes
 * the progress dialog, frees orientation and shows the generic error; the verified flag is left as
 * it was.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class VerifyErrorTask implements Runnable {
    final VerifyMsisdnHandler owner;

    VerifyErrorTask(VerifyMsisdnHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_system_or_generic));
    }
}
