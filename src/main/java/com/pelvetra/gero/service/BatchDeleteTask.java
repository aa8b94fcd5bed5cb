/*
 * Deletes a set of messages. One archive delete packet per message id is queued and flushed to the
 * server, then the messages are removed locally.
 */
package com.pelvetra.gero.service;

import android.content.ContentValues;

import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.MessageStore;

import java.util.HashSet;

public final class BatchDeleteTask implements Runnable {
	final CTMService service;
	final HashSet addresses;
	final String recipient;
	
	public BatchDeleteTask(CTMService service, HashSet addresses, String recipient) {
		this.service = service;
		this.addresses = addresses;
		this.recipient = recipient;
	}

	@Override
	public final void run() {
		ContentValues[] valuesArray = new ContentValues[addresses.size()];
		int index = 0;
		// The local recipient shadows the field: each packet uses the recipient stored for that
		// message, while the local delete below uses the field.
		for (String messageId : (HashSet<String>) addresses) {
			String recipient = MessageStore.getRecipientByMessageId(service, messageId);

			ContentValues contentValues = new ContentValues();
			contentValues.put("archive_id", messageId);
			contentValues.put("action", "delete");
			contentValues.put("address", recipient);

			valuesArray[index++] = contentValues;
		}

		PacketQueueManager.getInstance(service).queueArchivePackets(valuesArray);
		service.flushArchivePackets();

		// Runs after the packets are queued, so the recipient lookups above happen before the
		// local delete.
		MessageStore.deleteMessages(recipient, service, addresses);
	}
}
