/*
 * Deletes a thread's local messages and stores the recomputed total unread count. When a thread id
 * is given, it queues and flushes an archive delete packet that uses the thread id as archive_id.
 */
package com.pelvetra.gero.service;

import android.content.ContentValues;

import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.Preferences;

public final class DeleteArchiveTask implements Runnable {
	final CTMService service;
	final String threadId;
	final String address;
	
	public DeleteArchiveTask(CTMService service, String threadId, String address) {
		this.service = service;
		this.threadId = threadId;
		this.address = address;
	}

	@Override
	public final void run() {
		MessageStore.deleteMessagesByThread(service, threadId);

		Preferences.getInstance(service).putInt("key_unread_count", MessageThread.getTotalUnreadCount(service));

		// A null thread id still clears local messages and updates the unread count, but sends
		// nothing to the server.
		if (threadId != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("archive_id", threadId);
			contentValues.put("action", "delete");
			contentValues.put("address", address);

			PacketQueueManager.getInstance(service).queueArchivePacket(contentValues);

			service.flushArchivePackets();
		}
	}
}
