/*
 * Closes the progress dialog and shows the closed-by-user web client error; it leaves any
 * orientation lock as it is.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class WebClosedRunnable implements Runnable {
	final MainActivity activity;

    WebClosedRunnable(MainActivity mainactivity) {
        activity = mainactivity;
    }

    public final void run() {
        CTMDialog.dismissProgressDialog();
        CTMDialog.showAlertDialog(activity, activity.getString(R.string.error_webclient_closed_by_user));
    }
}
