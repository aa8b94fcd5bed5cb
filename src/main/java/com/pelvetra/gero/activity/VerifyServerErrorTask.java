package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class VerifyServerErrorTask implements Runnable {
    final VerifyMsisdnHandler owner;

    VerifyServerErrorTask(VerifyMsisdnHandler owner) {
        this.owner = owner;
    }

    /**
     * For an HTTP failure other than 400 or 401 in the two-argument path, shows the generic error.
     */
    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(-1);
        CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_system_or_generic));
    }
}
