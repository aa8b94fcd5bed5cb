/*
 * Answer handler for the delete confirmation. The positive button starts the activity's loadTask,
 * which it reaches through the DeleteButtonClickListener that created it; any other button only
 * dismisses the dialog.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

final class DeleteConfirmDialogListener implements DialogInterface.OnClickListener {

    final DeleteButtonClickListener parentListener;

    DeleteConfirmDialogListener(DeleteButtonClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.parentListener.activity.loadTask.execute();
        } else {
            dialog.dismiss();
        }
    }
}
