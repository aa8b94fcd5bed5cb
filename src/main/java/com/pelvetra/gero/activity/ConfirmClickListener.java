/*
 * Handles the contact-delete confirmation dialog: the positive button deletes the contact locally
 * and then queues its removal through the service, and any other button only dismisses the dialog.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

import com.pelvetra.gero.model.Contact;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
    final String value;

    ConfirmClickListener(MainActivity mainactivity, String s) {
        activity = mainactivity;
        value = s;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            Contact.deleteContact(activity, value);
            // Runs after the local delete, with the same value as the key for both steps.
            activity.ctmService.queueRemoveContact(value);
        } else {
            dialoginterface.dismiss();
        }
    }
}
