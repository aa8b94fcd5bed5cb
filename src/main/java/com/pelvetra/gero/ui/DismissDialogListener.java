/*
 * OK-button handler for the recipient-limit dialog. It dismisses the picker's maxRecipientsDialog
 * field rather than the dialog passed in, so that field must hold the dialog on screen.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final ContactPickerFragment picker;

    DismissDialogListener(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.picker.maxRecipientsDialog.dismiss();
    }
}
