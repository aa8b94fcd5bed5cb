/*
 * Posted by SocialLoginHandler when its success callback carries a status other than 200.
 * SocialLoginFailureTask takes the same three steps for the failure callback.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class SocialLoginErrorTask implements Runnable {
    final SocialLoginHandler owner;

    SocialLoginErrorTask(SocialLoginHandler owner) {
        this.owner = owner;
    }

    /**
     * Closes the progress dialog, releases the orientation lock and shows the generic error.
     */
    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_system_or_generic));
    }
}
