package com.pelvetra.gero.adapter;

import android.view.View;

/**
 * Message button of a contact row: passes the row's raw number to the adapter's contactListener.
 */
final class MessageClickListener implements View.OnClickListener {
	final ContactCursorAdapter adapter;
	final String number;

	MessageClickListener(final ContactCursorAdapter adapter, final String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		adapter.contactListener.onContactUpdated(number);
	}
}
