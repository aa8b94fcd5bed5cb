/*
 * When the incorrect-pin alert is dismissed, this logs the step and reopens the pin verification
 * dialog. It uses the pin and msisdn kept on the VerifyMsisdnHandler, reached through
 * IncorrectPinTask.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.util.Log;

final class IncorrectPinDismissListener implements DialogInterface.OnDismissListener {
    final IncorrectPinTask owner;

    IncorrectPinDismissListener(IncorrectPinTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(".activity.MainActivity", "show pin verification dialog fragment");
        this.owner.owner.activity.showPinVerificationDialog(this.owner.owner.pin, this.owner.owner.msisdn);
    }
}
