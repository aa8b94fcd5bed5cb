package com.pelvetra.gero.activity;

import android.content.DialogInterface;

final class ServiceActionClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
    final String value;

    ServiceActionClickListener(MainActivity mainactivity, String s) {
        activity = mainactivity;
        value = s;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Only the positive button (-1) deletes the thread; every other button just
        // dismisses the dialog.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            activity.ctmService.deleteThread(value);
        } else {
            dialoginterface.dismiss();
        }
    }
}
