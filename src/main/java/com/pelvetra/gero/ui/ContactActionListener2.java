/*
 * Callbacks a host implements to hear about contact edits: name and favorite changes, adding,
 * removing and refreshing contacts.
 */
package com.pelvetra.gero.ui;

public interface ContactActionListener2 {
	void onContactNameChanged(String paramString1, String paramString2);

	void onContactFavoriteChanged(String paramString, boolean paramBoolean);

	void onAddContact();

	void onRemoveContact();
	
	void onRefreshContacts();
}
