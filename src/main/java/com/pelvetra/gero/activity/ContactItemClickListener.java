/*
 * Toggles one contact's selection when its row is tapped in DeleteContactsActivity. The row's raw
 * number, stored as a view tag, is added to or removed from the activity's selectedContacts set.
 * The change is mirrored into the contacts, favorites and search adapters, so all three lists show
 * the same checks. The delete button label then shows the new count.
 */
package com.pelvetra.gero.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.pelvetra.gero.R;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final DeleteContactsActivity activity;

    ContactItemClickListener(DeleteContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String rawNumber = (String) view.getTag(R.id.contact_raw);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkbx_select);

        // The state before the toggle picks the branch: an unchecked box becomes checked and its
        // number is added, a checked one is cleared and its number removed.
        boolean isChecked = checkBox.isChecked();
        Log.d(".activity.DeleteContactsActivity", "Raw number = " + rawNumber);
        checkBox.setChecked(!isChecked);
        if (!isChecked) {
            this.activity.selectedContacts.add(rawNumber);

            this.activity.contactsAdapter.addSelectedNumber(rawNumber);
            this.activity.favoritesAdapter.addSelectedNumber(rawNumber);
            this.activity.searchAdapter.addSelectedNumber(rawNumber);
        } else {
            this.activity.selectedContacts.remove(rawNumber);

            this.activity.contactsAdapter.removeSelectedNumber(rawNumber);
            this.activity.favoritesAdapter.removeSelectedNumber(rawNumber);
            this.activity.searchAdapter.removeSelectedNumber(rawNumber);
        }

        this.activity.deleteButton.setText("Delete (" + this.activity.selectedContacts.size() + ")");
        this.activity.updateDeleteButton();
    }
}
