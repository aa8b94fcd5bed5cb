/*
 * Dialog button handler that ignores which button was pressed: it releases the orientation lock on
 * the activity reached through the owner's handler, then finishes that activity.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

final class ActivityFinishDialogListener implements DialogInterface.OnClickListener {

    final InviteSuccessRunner owner;

    ActivityFinishDialogListener(InviteSuccessRunner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The orientation request is cleared before finish.
        this.owner.handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        this.owner.handler.activity.finish();
    }
}
