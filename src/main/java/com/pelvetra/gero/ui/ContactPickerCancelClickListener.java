/*
 * Cancel button handler: a click only forwards to the host's refreshList callback, so the host
 * decides what cancelling does.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class ContactPickerCancelClickListener implements View.OnClickListener {
    final ContactPickerFragment picker;

    ContactPickerCancelClickListener(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.picker.callbacks.refreshList();
    }
}
