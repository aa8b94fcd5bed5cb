/*
 * Posted once by CtmRefreshHandler from its two-argument onFailure. It closes the progress dialog,
 * hands orientation back to the system and shows the generic system error alert.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class CtmRefreshErrorTask implements Runnable {
    final CtmRefreshHandler owner;

    CtmRefreshErrorTask(CtmRefreshHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_system_or_generic));
    }
}
