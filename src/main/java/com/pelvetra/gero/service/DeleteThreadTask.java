/*
 * Clears one thread's messages, cancels its notification and refreshes the unread state, then
 * tells the server. Group threads are left through a group packet, and other threads get a
 * delete_thread archive packet.
 */
package com.pelvetra.gero.service;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.Preferences;

final class DeleteThreadTask implements Runnable {
	final CTMService service;
	final String threadId;

	DeleteThreadTask(CTMService service, String threadId) {
		this.service = service;
		this.threadId = threadId;
	}

	@Override
	public final void run() {
		// Group status and the archive id are both taken before the notification and packet steps
		// below.
		Boolean groupThread = MessageThread.isGroupThread(service, threadId);
		String archiveId = MessageThread.clearThreadMessages(service, threadId);

		NotificationManager notifManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is looked up by thread id; a thread without one has nothing to
		// cancel.
		Integer notifId = (Integer) service.notificationIds.get(threadId);
		if (notifId != null) {
			notifManager.cancel(notifId);
		}

		service.showUnreadNotifications(false);

		Preferences.getInstance(service).putInt("key_unread_count", MessageThread.getTotalUnreadCount(service));

		if (groupThread) {
			PacketQueueManager.getInstance(service).leaveGroup(threadId);
			service.flushGroupPackets();

		} else {
			ContentValues contentValues = new ContentValues();
			// A thread with no archive id sends an empty string as archive_id rather than null.
			contentValues.put("archive_id", archiveId != null ? archiveId : "");
			contentValues.put("action", "delete_thread");
			contentValues.put("address", threadId);

			PacketQueueManager.getInstance(service).queueArchivePacket(contentValues);

			service.flushArchivePackets();
		}
	}
}
