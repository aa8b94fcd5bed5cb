/*
 * Drives the picker's live search. Non-empty text swaps a fresh cursor into the search adapter and
 * shows the results list, while empty text returns to the contacts list and recomputes its empty
 * view. Every change also drops the highlighted recipient and enforces the recipient cap. Only
 * onTextChanged does any work.
 */
package com.pelvetra.gero.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.PhoneUtil;

final class SearchTextWatcher implements TextWatcher {
    final ContactPickerFragment picker;

    SearchTextWatcher(ContactPickerFragment fragment) {
        this.picker = fragment;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            Cursor cursor;
            this.picker.contactsListView.setVisibility(View.GONE);
            this.picker.contactsEmptyView.setVisibility(View.GONE);
            this.picker.searchListView.setVisibility(View.VISIBLE);
            // In invite mode results come from queryByNumber, otherwise from searchContacts; both
            // get the raw typed text.
            if (this.picker.inviteFilter) {
                cursor = Contact.queryByNumber(this.picker.getActivity(), s.toString());
            } else {
                cursor = Contact.searchContacts(this.picker.getActivity(), s.toString());
            }
            // A typed number is offered as an extra first result.
            if (s.toString().matches("(?=[^A-Za-z]+$).*[0-9].*")) {
                // The row's values follow CONTACT_COLUMNS order, with an empty name and the
                // normalized number third. "+63 917" gets the row, "Ann2" does not.
                MatrixCursor matrixCursor = new MatrixCursor(ChatDbHelper.CONTACT_COLUMNS);
                matrixCursor.addRow(new String[]{null, "", PhoneUtil.normalizeForCountry(s.toString(), this.picker.getActivity()), null, null, null});
                Cursor[] cursors = new Cursor[]{matrixCursor, cursor};
                cursor = new MergeCursor(cursors);
            }
            // swapCursor returns the previous cursor, which is closed so each keystroke does not
            // leave a cursor open.
            Cursor oldCursor = this.picker.searchAdapter.swapCursor(cursor);
            if (oldCursor != null) oldCursor.close();
            this.picker.searchListView.setFastScrollEnabled(true);
            // With a typed number the merged cursor always holds the extra row, so the empty view
            // can only show for other text.
            if (cursor.getCount() > 0) {
                this.picker.searchEmptyView.setVisibility(View.GONE);
            } else {
                this.picker.searchEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            this.picker.searchListView.setVisibility(View.GONE);
            this.picker.searchEmptyView.setVisibility(View.GONE);
            this.picker.contactsListView.setVisibility(View.VISIBLE);
            if (this.picker.contactsAdapter.getCount() > 0) {
                this.picker.contactsEmptyView.setVisibility(View.GONE);
            } else {
                this.picker.contactsEmptyView.setVisibility(View.VISIBLE);
            }
        }
        // Any edit ends the highlight, so the next empty backspace removes the last bubble
        // instead.
        if (this.picker.selectedView != null) {
            this.picker.selectedView.setSelected(false);
            this.picker.selectedRecipient = null;
        }
        // Recipient limit: 30 for groups, 5 otherwise.
        if (this.picker.recipientRows != null && this.picker.recipientRows.size() == (this.picker.isGroup ? 30 : 5) && s.length() > 0) {
            // Clearing the text calls this watcher again with empty text, which restores the
            // contacts list and skips this block. For example, with 5 rows outside a group, typing
            // "a" clears it and shows the dialog.
            this.picker.searchEditText.setText("");
            if (this.picker.maxRecipientsDialog != null) {
                this.picker.maxRecipientsDialog.cancel();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.picker.getActivity());
            builder.setMessage(this.picker.getActivity().getString(R.string.err_max_recipients_reached)).setPositiveButton("OK", new DismissDialogListener(this.picker));
            this.picker.maxRecipientsDialog = builder.create();
            this.picker.maxRecipientsDialog.show();
        }
        s.toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
