/*
 * Clears the screen for one activity: it closes the progress dialog, calls
 * CTMDialog.dismissDialogIfContext with this activity, and removes every Crouton queued or shown
 * for it.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.util.CTMDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

final class DismissDialogsTask implements Runnable {
    final BaseActivity activity;

    DismissDialogsTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CTMDialog.dismissProgressDialog();
        CTMDialog.dismissDialogIfContext(this.activity);
        Crouton.clearCroutonsForActivity(this.activity);
    }
}
