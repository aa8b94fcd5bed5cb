/*
 * Deletes one message and its file locally and stores the recomputed unread count. If the message
 * has an archive id, it then queues and flushes a delete packet for it.
 */
package com.pelvetra.gero.service;

import android.content.ContentValues;

import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.Preferences;

public final class DeleteMessageTask implements Runnable {
	final CTMService service;
	final String address;
	final String archiveId;
	final String extra;
	
	public DeleteMessageTask(CTMService service, String address, String archiveId, String extra) {
		this.service = service;
		this.address = address;
		this.archiveId = archiveId;
		this.extra = extra;
	}

	@Override
	public final void run() {
		MessageStore.deleteMessageAndFile(address, service, archiveId, extra);
		
		// The count is recomputed after the delete, so it excludes the removed message.
		Preferences.getInstance(service).putInt("key_unread_count", MessageThread.getTotalUnreadCount(service));

		// Messages with no archive id are removed only locally; no packet is queued.
		if (archiveId != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("archive_id", archiveId);
			contentValues.put("action", "delete");
			contentValues.put("address", address);

			PacketQueueManager.getInstance(service).queueArchivePacket(contentValues);

			service.flushArchivePackets();
		}
	}
}
