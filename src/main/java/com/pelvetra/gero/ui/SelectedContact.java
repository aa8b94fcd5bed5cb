/*
 * Pairs a picked contact with the row view that shows it in the picker's recipient area, so the
 * row can be removed when the contact is deselected.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.model.Contact;

public final class SelectedContact {
	Contact contact;
	View view;
    final ContactPickerFragment fragment;

	protected SelectedContact(ContactPickerFragment contactPickerfragment, View view2, Contact mobileContact) {
		fragment = contactPickerfragment;
		view = view2;
		contact = mobileContact;
	}

}
