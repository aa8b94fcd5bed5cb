/*
 * Tapping a bubble makes it the picker's current recipient. It highlights the bubble and focuses
 * the search field with the soft keyboard shown, so a backspace in the empty field then removes
 * that recipient through onEmptyBackspace.
 */
package com.pelvetra.gero.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvetra.gero.model.Contact;

final class RecipientRowClickListener implements View.OnClickListener {
    final ContactPickerFragment picker;
    final Contact contact;
    final View rowView;

    RecipientRowClickListener(ContactPickerFragment fragment, Contact contact, View rowView) {
        this.picker = fragment;
        this.contact = contact;
        this.rowView = rowView;
    }

    @Override
    public final void onClick(View v) {
        // Cleared first because SearchTextWatcher resets selectedRecipient on any text change,
        // which would undo the selection made below.
        this.picker.searchEditText.setText("");
        if (this.picker.selectedView != null) {
            this.picker.selectedView.setSelected(false);
        }
        this.picker.selectedRecipient = this.contact;
        this.picker.selectedView = this.rowView;
        this.picker.selectedView.setSelected(true);
        this.picker.searchEditText.requestFocus();
        ((InputMethodManager) this.picker.getActivity().getSystemService("input_method")).showSoftInput(this.picker.searchEditText, 1);
    }
}
