/*
 * Posted once by CtmRefreshHandler from its one-argument onFailure. It takes the same steps as
 * CtmRefreshErrorTask: close the progress dialog, free orientation and show the generic system
 * error alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class CtmRefreshFailureTask implements Runnable {
    final CtmRefreshHandler owner;

    CtmRefreshFailureTask(CtmRefreshHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_system_or_generic));
    }
}
