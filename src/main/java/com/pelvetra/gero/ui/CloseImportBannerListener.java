/*
 * Click handler for the import banner's cancel button; it only hides the banner on the contacts
 * fragment.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class CloseImportBannerListener implements View.OnClickListener
{
	final ContactsFragment fragment;
	CloseImportBannerListener(ContactsFragment contactsFragment)
	{
		fragment = contactsFragment;
	}

	@Override
	public final void onClick(View view) {
	   fragment.importBanner.setVisibility(View.GONE);
	  }


}
