package com.pelvetra.gero.adapter;

/**
 * Told by ContactCursorAdapter when the message button of a contact row is tapped.
 */
public interface ContactsFragmentListener {
	/**
	 * number is the row's raw number, as stored.
	 */
	public void onContactUpdated(String number);
}
