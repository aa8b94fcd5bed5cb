package com.pelvetra.gero.activity;

import android.database.ContentObserver;

final class ContactObserver extends ContentObserver {
	final ContactDetailsActivity activity;

	ContactObserver(ContactDetailsActivity activity) {
		// With no Handler, onChange may arrive off the UI thread, so the reload is posted.
		super(null);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.refreshContact();
			}
		});
	}
}
