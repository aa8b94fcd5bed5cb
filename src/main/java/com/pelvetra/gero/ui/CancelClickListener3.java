package com.pelvetra.gero.ui;

import android.view.View;

final class CancelClickListener3 implements View.OnClickListener {
    final ContactPickerFragment picker;

    CancelClickListener3(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Cancel only asks the host to refresh; the selection is left as it is.
        this.picker.callbacks.refreshList();
    }
}
