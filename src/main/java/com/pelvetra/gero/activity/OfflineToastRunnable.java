/*
 * Shows the no-internet alert on the activity and leaves any progress dialog and orientation
 * setting untouched.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class OfflineToastRunnable implements Runnable {
	final MainActivity activity;

    OfflineToastRunnable(MainActivity mainactivity) {
        activity = mainactivity;
    }

    public final void run() {
        CTMDialog.showAlertDialog(activity, activity.getString(R.string.err_no_internet));
    }
}
