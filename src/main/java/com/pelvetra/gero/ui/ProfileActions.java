package com.pelvetra.gero.ui;

/** Actions the activity hosting a ProfileFragment performs for it. */
public interface ProfileActions {

	/** Called when a ProfileFragment attaches to the activity. */
	void onFragmentAttached(ProfileFragment profileFragment);

	/**
	 * When the user taps the linked number,
	 * they may want to verify their number or change their linked number.
	 * @param linkedNumber The number currently linked to this profile.
	 * @param verified Whether the linked number is verified.
	 */
	void onNumberClick(String linkedNumber, boolean verified);

	/** Link an account.
     * @param linkedAccount The kind of account to link.
     */
	void onLinkAccount(String linkedAccount);
	
	
	/** Unlink an account.
     * @param unlinkedAccount The kind of account to unlink.
     */
	void onUnlinkAccount(String unlinkedAccount);

	/**
	 * The user wants to change their name, so change it.
	 * @param username The current username if known.
	 */
	void onNameEdit(String username);

	/** When the user wants to view their profile image, they display it. */
	void onProfileImageClick();

	/** Change the user's status message. */
	void onStatusEdit();

	/** When the user wants to edit their profile photo. */
	void onEditPhotoClick();

}
