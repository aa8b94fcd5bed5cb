/*
 * Reports a transport failure from CtmLoginHandler on the UI thread. It prints the stack trace,
 * closes the progress dialog, hands orientation back to the system and shows an alert chosen by
 * error type.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class NetworkErrorTask implements Runnable {
    final CtmLoginHandler owner;
    final Throwable error;

    NetworkErrorTask(CtmLoginHandler ctmLoginHandler, Throwable throwable) {
        this.owner = ctmLoginHandler;
        this.error = throwable;
    }

    @Override
    public void run() {
        this.error.printStackTrace();
        CTMDialog.dismissProgressDialog();
        this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // An HttpHostConnectException, raised when the host connection cannot be made, gets the
        // no-internet message. Every other throwable gets the generic system error.
        if (this.error instanceof HttpHostConnectException) {
            CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.err_no_internet));
        } else {
            CTMDialog.showAlertDialog(this.owner.activity, this.owner.activity.getString(R.string.error_system_or_generic));
        }
    }
}
