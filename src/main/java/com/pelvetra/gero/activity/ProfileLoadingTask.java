/*
 * Posted after a 200 verification reply. It replaces the current progress dialog with a
 * retrieving-profile one and locks the current orientation, which the VerifySync tasks later reset
 * to unspecified.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ProfileLoadingTask implements Runnable {
    final VerifyMsisdnHandler owner;

    ProfileLoadingTask(VerifyMsisdnHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.lockCurrentOrientation();
        CTMDialog.showProgressDialog(this.owner.activity, this.owner.activity.getString(R.string.pd_lbl_retrieving_profile));
    }
}
