/*
 * Once the alert from PinErrorTask is dismissed, this logs the step and reopens the pin
 * verification dialog. It uses the pin and msisdn held on the VerifyMsisdnHandler that started it.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.util.Log;

final class PinErrorDismissListener implements DialogInterface.OnDismissListener {
    final PinErrorTask owner;

    PinErrorDismissListener(PinErrorTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(".activity.MainActivity", "show pin verification dialog fragment");
        this.owner.owner.activity.showPinVerificationDialog(this.owner.owner.pin, this.owner.owner.msisdn);
    }
}
