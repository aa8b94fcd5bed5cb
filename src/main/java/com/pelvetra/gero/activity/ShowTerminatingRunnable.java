/*
 * Locks MainActivity's current orientation, then shows the pd_lbl_terminating_account progress
 * dialog.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowTerminatingRunnable implements Runnable {
	final MainActivity activity;

	ShowTerminatingRunnable(MainActivity mainactivity) {
		activity = mainactivity;
	}

	public final void run() {
		activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.pd_lbl_terminating_account));
	}
}
