/*
 * Handles taps in the contact picker. The row's tags supply the number and name, and its checkbox
 * state decides whether the contact is added or removed. Adding is refused at the cap, 30 for
 * groups and 5 otherwise, and is delegated to addRecipient, whose result sets the checkbox.
 * Removing clears the number from selectedContacts, from every adapter's selection and from the
 * recipient rows shown above the list. Either way, the add button's label and state are refreshed
 * afterwards.
 */
package com.pelvetra.gero.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Contact;

import java.util.Iterator;

final class SelectionItemClickListener implements AdapterView.OnItemClickListener {
	final ContactPickerFragment fragment;
	SelectionItemClickListener(ContactPickerFragment contactPickerFragment) {
		fragment = contactPickerFragment;
	}
	
	@Override
	public final void onItemClick(AdapterView listView, View clickedView, int position, long id) {
		String mobileNumber = (String) clickedView.getTag(R.id.contact_raw);
		String contactName = (String) clickedView.getTag(R.id.contact_name);
		CheckBox selectCheckbox = (CheckBox) clickedView.findViewById(R.id.chkbx_select);
		boolean chkbxAlreadyChecked = selectCheckbox.isChecked();
		// The cap is checked only when adding, so a contact can still be deselected when the limit
		// has been reached.
		int maxMembers = fragment.isGroup ? 30 : 5;
		
		if(!chkbxAlreadyChecked) {
			if(fragment.selectedContacts.size() == maxMembers) {
				fragment.showMaxRecipientsDialog();
				return;
			}
		}
		
		if(!chkbxAlreadyChecked) {
			boolean val = fragment.addRecipient(new Contact(contactName, mobileNumber));
			if(val){
				selectCheckbox.setChecked(true);
			} else {
				selectCheckbox.setChecked(false);
			}
		} else {
			selectCheckbox.setChecked(!chkbxAlreadyChecked);
			fragment.selectedContacts.remove(mobileNumber);
			fragment.contactsAdapter.deselect(mobileNumber);
			fragment.favoritesAdapter.deselect(mobileNumber);
			fragment.searchAdapter.deselect(mobileNumber);
			
			// Also remove from recipients
			
			ContactPickerFragment contactPickerfragment = fragment;
			// Removing through iterator.remove lets rows be dropped while iterating, and every row
			// with a matching number is removed.
			Iterator iterator = contactPickerfragment.recipientRows.iterator();
			do {
				if(!iterator.hasNext())
					break;
				SelectedContact selected = (SelectedContact)iterator.next();
				if(mobileNumber.equals(selected.contact.number)) {
					contactPickerfragment.recipientRowLayout.removeView(selected.view);
					contactPickerfragment.selectedContacts.remove(mobileNumber);
					iterator.remove();
				}
			} while(true);
		}
		
		// With label "Add" and 3 selected, a group shows "Add (3/30)" and a non-group shows "Add
		// (3)".
		fragment.addButton.setText((new StringBuilder()).append(fragment.addButtonLabel).append(" (").append(fragment.selectedContacts.size()).append((fragment.isGroup ? "/30" : "")).append(")").toString());
		fragment.updateAddButtonState();
	}
}
