package com.pelvetra.gero.activity;

import android.content.DialogInterface;

import com.pelvetra.gero.model.Contact;

final class ContactDeleteListener implements DialogInterface.OnClickListener {
	final ContactDetailsActivity activity;
	final Contact contact;

	ContactDeleteListener(ContactDetailsActivity activity, Contact contact) {
		this.activity = activity;
		this.contact = contact;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The positive button deletes the contact locally and from the service and closes the
		// details screen; any other button only dismisses.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Contact.deleteContact(activity, contact.number);
			activity.ctmService.queueRemoveContact(contact.number);
			activity.finish();
		} else {
			dialog.dismiss();
		}
	}
}
