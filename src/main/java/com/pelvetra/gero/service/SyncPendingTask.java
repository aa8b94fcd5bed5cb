/*
 * Handles a pending contact sync: it logs the event, initializes contacts, clears the sync-pending
 * flag and then runs the sync.
 */
package com.pelvetra.gero.service;

import android.util.Log;

import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.Preferences;

final class SyncPendingTask implements Runnable {
	final CTMServiceReceiver owner;

	SyncPendingTask(CTMServiceReceiver receiver) {
		owner = receiver;
	}

	@Override
	public final void run() {
		Log.i(owner.service.LOG_TAG, "broadcast received for sync pending");
		Contact.initialize(owner.service.getApplicationContext());
		// The flag is cleared before syncContacts starts, not after it finishes.
		Preferences.getInstance(owner.service).putBoolean("key_sync_pending", false);

		owner.service.syncContacts();
	}
}
