/*
 * Click handler that only finishes the DeleteContactsActivity it was built with, closing the
 * screen without touching the selection.
 */
package com.pelvetra.gero.activity;

import android.view.View;

final class CloseActivityClickListener implements View.OnClickListener {

    final DeleteContactsActivity activity;

    CloseActivityClickListener(DeleteContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }

}
