package com.pelvetra.gero.adapter;

/**
 * Told by ContactAdapter when the message button of a contact row is tapped.
 */
public interface ContactSelectionListener {
	/**
	 * number is the row's raw number, as stored.
	 */
	public void onContactSelected(String number);
}
