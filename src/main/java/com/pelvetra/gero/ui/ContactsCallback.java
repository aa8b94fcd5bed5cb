/*
 * Declares the contact operations a caller can request, keyed by phone number: favorite toggling,
 * adding, removing, renaming, renumbering and refreshing the list.
 */
package com.pelvetra.gero.ui;

import com.pelvetra.gero.model.MessageRecord;

public abstract interface ContactsCallback {

	public abstract void toggleFavorite(String number);

	public abstract void addContact(String number, MessageRecord item);

	public abstract void removeContact(String number);

	public abstract void renameContact(String number, String name);
	
	public abstract void refreshList();

	public abstract void updateContactNumber(String oldNumber, String newNumber);
}
