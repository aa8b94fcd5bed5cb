/*
 * Switches DeleteContactsActivity between its full contacts list and a search results list as the
 * search text changes. Non-empty text hides the contacts list, queries Contact.searchContacts with
 * the text and swaps the resulting cursor into the search adapter. Empty text brings the contacts
 * list back. On each switch the activity's selectedContacts is copied into the adapter being
 * shown, so checks made in one list carry over. An empty view appears when the visible list has no
 * rows.
 */
package com.pelvetra.gero.activity;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelvetra.gero.model.Contact;

final class ContactSearchWatcher implements TextWatcher {

    final DeleteContactsActivity activity;

    ContactSearchWatcher(DeleteContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            // The selection is copied only when the search list is about to become visible, not on
            // every keystroke while it is already shown.
            if (this.activity.searchResultsList.getVisibility() != View.VISIBLE) {
                this.activity.searchAdapter.setSelectedContacts(this.activity.selectedContacts);
            }
            this.activity.contactsList.setVisibility(View.GONE);
            this.activity.contactsEmptyView.setVisibility(View.GONE);
            this.activity.searchResultsList.setVisibility(View.VISIBLE);

            Cursor cursor = Contact.searchContacts(this.activity, s.toString());
            this.activity.searchAdapter.swapCursor(cursor);
            this.activity.searchResultsList.setFastScrollEnabled(true);

            if (cursor.getCount() > 0) {
                this.activity.searchEmptyView.setVisibility(View.GONE);
            } else {
                this.activity.searchEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.activity.contactsList.getVisibility() != View.VISIBLE) {
                this.activity.contactsAdapter.setSelectedContacts(this.activity.selectedContacts);
            }
            this.activity.searchEmptyView.setVisibility(View.GONE);
            this.activity.searchResultsList.setVisibility(View.GONE);
            this.activity.contactsList.setVisibility(View.VISIBLE);

            // Unlike the search branch, this path reapplies the selection on every empty-text
            // call, even when the contacts list was already visible.
            this.activity.contactsAdapter.setSelectedContacts(this.activity.selectedContacts);
            if (this.activity.contactsAdapter.getCount() > 0) {
                this.activity.contactsEmptyView.setVisibility(View.GONE);
            } else {
                this.activity.contactsEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
