package com.pelvetra.gero.activity;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

final class ContactObserver extends ContentObserver {
	final ContactDetailsActivity activity;

	ContactObserver(ContactDetailsActivity activity) {
		// The main thread's Handler: each change is posted to its queue, so the reload runs on the UI
		// thread after the handler that changed the contact has finished.
		super(new Handler(Looper.getMainLooper()));
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		activity.refreshContact();
	}
}
