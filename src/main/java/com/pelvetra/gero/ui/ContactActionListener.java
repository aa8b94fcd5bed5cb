/*
 * Lists the callbacks a contacts screen sends its host: one on attach, one generic action click,
 * and per-number actions for calling, messaging, profile, blocking, favorites and thread deletion.
 */
package com.pelvetra.gero.ui;

public interface ContactActionListener {
	public void onFragmentAttached(ContactsFragment fragment);
	public void onCallNumber(String number);
	public void onSendMessage(String number);
	public void onViewProfile(String number);
	public void onBlockContact(String number);
	public void onUnblockContact(String number);
	public void onAddFavorite(String number);
	public void onRemoveFavorite(String number);
	public void onDeleteThread(String number);
	public void onActionClicked();
}
