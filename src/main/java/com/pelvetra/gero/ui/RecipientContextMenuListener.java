/*
 * Builds the delete menu for a long-pressed recipient bubble and records that bubble in the
 * picker's selectedView and selectedRecipient. The picker's onContextItemSelected then deletes
 * selectedRecipient, which relies on the contact_key tag that addRecipient sets.
 */
package com.pelvetra.gero.ui;

import android.view.ContextMenu;
import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Contact;

final class RecipientContextMenuListener implements View.OnCreateContextMenuListener {
    final ContactPickerFragment picker;

    RecipientContextMenuListener(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        this.picker.getActivity().getMenuInflater().inflate(R.menu.delete_recipient, menu);
        this.picker.selectedView = view;
        this.picker.selectedRecipient = (Contact) view.getTag(R.id.contact_key);
        menu.setHeaderTitle("Recipient");
    }
}
