package com.pelvetra.gero.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.Status;
import com.pelvetra.gero.util.PhoneUtil;
import com.loopj.android.image.WebImage;

/**
 * Fills a ContactDetailsFragment from the serialized contact and status in its arguments. It sets
 * the number, the photo and the status row, and shows a favorites toast when the favorite flag has
 * changed. It reads and writes the fragment's fields directly, so it must run after those views
 * exist.
 */
public final class ContactLoadRunnable implements Runnable {

	final ContactDetailsFragment fragment;
	final Bundle args;

	public ContactLoadRunnable(ContactDetailsFragment fragment, Bundle args)
	{
		this.fragment = fragment;
		this.args = args;
	}

	@Override
	public final void run() {
		fragment.contact = ((Contact) args
				.getSerializable("key_contact"));
		fragment.status = ((Status) args
				.getSerializable("key_status"));
		if (fragment.contact != null) {
			String str1;
			// A number that PhoneUtil treats as local is shown as stored, and any other number
			// gets a "+" prefix, so "6312" displays as "+6312".
			if (PhoneUtil
					.isLocalNumber(fragment.contact.number)) {
				str1 = fragment.contact.number;
			} else {
				str1 = "+" + fragment.contact.number;
			}
			fragment.mobileNumberText
					.setText(str1);
			// The default profile picture serves as both the placeholder and the fallback image.
			fragment.profileIcon
					.setImage(new WebImage(
							fragment.contact.photo),
							Integer.valueOf(R.drawable.ic_default_profile_pic),
							Integer.valueOf(R.drawable.ic_default_profile_pic));
		}
		// The status row is hidden rather than left empty when no status came with the arguments.
		if (fragment.status != null) {
			fragment.statusText
					.setText(fragment.status.status);
			fragment.statusLayout.setVisibility(View.VISIBLE);
		} else {
			fragment.statusLayout.setVisibility(View.GONE);
		}
		// The blocked field holds the last favorite state seen. For example, false against a
		// favorite of true shows "Added to Favorites" and then becomes true, so the same state
		// does not toast twice.
		if (fragment.contact != null && fragment.blocked != fragment.contact.favorite) {
			if (!fragment.blocked) {
				Toast.makeText(fragment.getActivity(), "Added to Favorites", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(fragment.getActivity(),"Removed from Favorites", Toast.LENGTH_SHORT).show();
			}
			fragment.blocked = fragment.contact.favorite;
		}
	}
}
