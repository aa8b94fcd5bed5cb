/*
 * Handles the delete button. With nothing selected it just closes DeleteContactsActivity;
 * otherwise it locks orientation and asks for confirmation, passing the answer to
 * DeleteConfirmDialogListener.
 */
package com.pelvetra.gero.activity;

import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class DeleteButtonClickListener implements View.OnClickListener {

    final DeleteContactsActivity activity;

    DeleteButtonClickListener(DeleteContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A null set is treated like an empty one, so both close the screen without a prompt.
        if (this.activity.selectedContacts == null || this.activity.selectedContacts.size() <= 0) {
            activity.finish();
            return;
        }

        activity.lockCurrentOrientation();
        CTMDialog.showCancelableDialog(activity, activity.getString(R.string.prompt_sure_delete_contacts),
                new DeleteConfirmDialogListener(this));
    }
}
