package com.pelvetra.gero.activity;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

final class ContactObserver extends ContentObserver {
	final ContactDetailsActivity activity;

	ContactObserver(ContactDetailsActivity activity) {
		// With no Handler, onChange may arrive on any thread, so the reload is posted to the main
		// thread's queue: it runs after the handler that changed the contact has finished.
		super(null);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.refreshContact();
			}
		});
	}
}
