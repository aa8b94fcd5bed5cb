/*
 * Deletes several threads at once. Notifications are cancelled and group threads noted first; then
 * all threads are deleted locally, and the returned address-to-archive-id map drives what is sent.
 * Group threads get a leave-group packet, the rest get delete_thread archive packets queued
 * together, and both packet queues are flushed.
 */
package com.pelvetra.gero.service;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.Preferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DeleteThreadsTask implements Runnable {
	final CTMService service;
	final HashSet addresses;

	public DeleteThreadsTask(CTMService service, HashSet addresses) {
		this.service = service;
		this.addresses = addresses;
	}

	@Override
	public final void run() {
		HashSet<String> groupAddresses = new HashSet<String>();

		// Group membership is checked for every address before deleteThreads runs.
		for (String address : (HashSet<String>) addresses) {
			NotificationManager notifManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			Integer notifId = (Integer) service.notificationIds.get(address);
			if (notifId != null) {
				notifManager.cancel(notifId);
			}

			if (MessageThread.isGroupThread(service, address)) {
				groupAddresses.add(address);
			}
		}

		HashMap<String, String> threadIdAddressMap = (HashMap<String, String>) MessageThread.deleteThreads(service, addresses);

		service.showUnreadNotifications(false);

		// Sized to the whole map, but group and null addresses take no slot. With three entries of
		// which one is a group, the last slot stays null.
		ContentValues[] archivePackets = new ContentValues[threadIdAddressMap.size()];

		PacketQueueManager packetQueueManager = PacketQueueManager.getInstance(service);

		int index = 0;
		for (String address : (Set<String>) threadIdAddressMap.keySet()) {
			if (address != null) {
				if (groupAddresses.contains(address)) {
					packetQueueManager.leaveGroup(address);
				} else {
					ContentValues contentValues = new ContentValues();
					contentValues.put("archive_id", threadIdAddressMap.get(address));
					contentValues.put("action", "delete_thread");
					contentValues.put("address", address);

					archivePackets[index] = contentValues;
					index++;
				}
			}
		}

		packetQueueManager.queueArchivePackets(archivePackets);

		// Both queues are flushed every time, even if one received nothing.
		service.flushArchivePackets();

		service.flushGroupPackets();
	}
}
