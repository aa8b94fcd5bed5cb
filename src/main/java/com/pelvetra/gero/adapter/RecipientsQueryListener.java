package com.pelvetra.gero.adapter;

/**
 * Host of a RecipientsAdapter, told of a recipient number to add as a contact.
 */
public interface RecipientsQueryListener {
	public void onSearchTextChanged(String number);
}
