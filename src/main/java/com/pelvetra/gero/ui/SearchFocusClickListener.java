/*
 * Tapping the bubble area focuses the search field and shows the soft keyboard with flag 1,
 * InputMethodManager.SHOW_IMPLICIT, so the user can type the next recipient.
 */
package com.pelvetra.gero.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SearchFocusClickListener implements View.OnClickListener {
    final ContactPickerFragment picker;

    SearchFocusClickListener(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.picker.searchEditText.requestFocus();
        ((InputMethodManager) this.picker.getActivity().getSystemService("input_method")).showSoftInput(this.picker.searchEditText, 1);
    }
}
