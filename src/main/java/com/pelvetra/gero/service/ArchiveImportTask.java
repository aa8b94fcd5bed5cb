/*
 * Imports a JSON array of archived message records into the messages provider on a background
 * thread, then signals the end of loading. Each record becomes one ContentValues row. Its body
 * depends on its type (chat, voice or group event), and voice and group-event bodies merge with
 * any row already stored under the same msg_id. Direction and status are mapped to stored columns.
 * All rows go in one bulkInsert, followed by broadcasts, preference updates and the owner's onDone
 * callback in a fixed order.
 */
package com.pelvetra.gero.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.GroupAction;
import com.pelvetra.gero.model.MessageRecord;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;
import com.pelvetra.gero.constants.TrackingConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ArchiveImportTask implements Runnable {
	final ArchiveResponseHandler owner;
	final int sequence;
	/**
	 * Raw response body, parsed below as a JSON array with one object per message record.
	 */
	final String json;

	ArchiveImportTask(ArchiveResponseHandler handler, int sequence, String json) {
		owner = handler;
		this.sequence = sequence;
		this.json = json;
	}

	@Override
	public final void run() {
		// Lowers the priority of whichever thread runs this task, so the import yields to other
		// work on the device.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		// Running maximum of record timestamps. Starting at -1 means any non-negative timestamp
		// replaces it, and an empty array leaves -1 to be saved at the end.
		long lastMessageReceived = -1;

		// Read before the import so that, on a refresh, this stored value is written back at the
		// end after saveLastTimestamp has run.
		long lastMsgReceived = Preferences.getInstance(owner.service).getLong("key_last_message_received");

		JSONArray conversation = null;
		// A body that is not a JSON array ends the load at once. Only archiveEnd is sent, with no
		// thread count, nothing is inserted, the loading flag is left as it was and onDone is not
		// submitted.
		try {
			conversation = new JSONArray(json);
		} catch (JSONException e1) {

			// Send broadcast to end archive loading
			Intent intent = new Intent("com.pelvetra.gero.broadcast.archiveEnd");
			owner.service.sendBroadcast(intent);

			return;
		}

		int threadCount = conversation.length();

		// These are declared outside the loop, so a record lacking a field keeps the value from
		// the record before it. For example, a record with no timestamp reuses the previous
		// record's timestamp.
		int messageType = 0;

		boolean isGroup = false;
		String uuid = null;
		long timestamp = 0;
		String address = null;
		String message = null;
		String status = null;
		String direction = null;

		// One slot per record, filled by index i; bulkInsert receives the whole array.
		ContentValues[] contentValuesArray = new ContentValues[threadCount];
		ContentValues contentValues = null;

		for (int i = 0; i < threadCount; i++) {
			contentValues = new ContentValues();

			JSONObject record;

			try {
				record = conversation.getJSONObject(i);

				// set values
				if (record.has("archive_id"))
					uuid = record.getString("archive_id");
				if (record.has("direction"))
					direction = record.getString("direction");

				String type = null;
				String group = null;
				if (record.has("type")) {
					type = record.getString("type");
				}
				if (record.has("thread_type")) {
					group = record.getString("thread_type");
				}
				if (record.has("payload")) {
					record.getString("payload");
				}
				if (record.has("status"))
					status = record.getString("status");
				if (record.has("uuid")) {
					record.getString("uuid");
				}

				if (record.has("contacts")) {
					address = record.getString("contacts");
					record.getString("contacts");
				}
				if (record.has("timestamp")) {
					// The timestamp arrives as a string and is parsed to a long.
					timestamp = Long.parseLong(record.getString("timestamp"));
				}
				if (record.has("msg_body")) {
					message = record.getString("msg_body");
				}
				if (record.has("owner")) {
					record.getString("owner");
				}

				// A missing type is treated as chat. The body is HTML-unescaped; group chats wrap
				// it with uuid and sender via messageFieldsToJson, while direct chats store the
				// plain text.
				if (type == null || "chat".equals(type)) {
					if ("group".equals(group)) {
						message = JsonUtil.messageFieldsToJson(uuid, org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(record.getString("msg_body")), record.getString("sender"));
						messageType = 0;
						isGroup = true;
					} else {
						message = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(record.getString("msg_body"));
						messageType = 0;
						isGroup = false;
					}
				} else if ("voice".equals(type)) {
					messageType = 1;

					JSONObject payloadObj = new JSONObject(record.getString("payload"));
					String path = payloadObj.getString("forward_url");
					float duration = Float.parseFloat(payloadObj.getString("duration"));

					// duration in whole seconds, capped at 30
					long seconds;
					// For example, a duration of 12.3 rounds up to 13 seconds, while 45.0 takes
					// the cap and becomes 30.
					if (duration > 30) {
						seconds = 30;
					} else {
						seconds = (long) Math.ceil(duration);
					}

					JSONObject urls = payloadObj.getJSONObject("playback_urls");
					String backupPath = urls.getString("mp3");

					// Looks for a row already stored under this archive id so its media info can
					// be kept instead of rebuilt.
					Cursor messageCursor = owner.service.getContentResolver().query(CTMContentProvider.messagesUri, new String[] {
							"body"
					}, "msg_id = ? ", new String[] {
							uuid
					}, null);

					try {
					if (messageCursor.getCount() > 0) {
						messageCursor.moveToFirst();

						String mediaInfo = messageCursor.getString(messageCursor.getColumnIndex("body"));

						MessageRecord messageRecord = JsonUtil.parseMediaInfo(mediaInfo);

						// A stored entry with a non-empty sender keeps its other fields but takes
						// forward_url as label and the mp3 playback url as sender. Otherwise a
						// fresh media JSON is built from the payload.
						if (messageRecord.sender != null && messageRecord.sender.length() > 0) {
							messageRecord.label = path;
							messageRecord.sender = backupPath;
							message = JsonUtil.mediaInfoToJson(messageRecord);

						} else {
							message = JsonUtil.mediaToJson("", backupPath, path, seconds);
						}
					} else {
						message = JsonUtil.mediaToJson("", backupPath, path, seconds);
					}
					} finally {
						// Closed in finally so the cursor is released even if building the body
						// throws.
						messageCursor.close();
					}

					messageType = 1;
				} else if ("group_event".equals(type)) {
					messageType = 2;

					JSONObject payloadObj = new JSONObject(record.getString("payload"));

					Cursor mediaCursor = owner.service.getContentResolver().query(CTMContentProvider.messagesUri, new String[] {
							"body"
					}, "msg_id = ? ", new String[] {
							uuid
					}, null);

					try {
					// An existing group-event row is rebuilt from its stored body, with action and
					// user replaced from the payload. Without one, a new GroupAction is built from
					// the payload's action, user and members.
					if (mediaCursor.getCount() > 0) {
						mediaCursor.moveToFirst();

						String mediaInfo = mediaCursor.getString(mediaCursor.getColumnIndex("body"));

						GroupAction action = new GroupAction(mediaInfo);
						action.action = payloadObj.getString("action");
						action.user = payloadObj.getString("user");

						message = JsonUtil.groupActionToJson(action);

					} else {
						GroupAction action = new GroupAction(payloadObj.getString("action"), payloadObj.getString("user"));
						action.setMembers(payloadObj.getJSONArray("members"));
						message = JsonUtil.groupActionToJson(action);
					}
					} finally {
						mediaCursor.close();
					}
				}

				// Incoming rows get type 1 and status 1; unread is true only when the record's
				// status is exactly unread.
				if ("incoming".equals(direction)) { // incoming message
					contentValues = new ContentValues();
					contentValues.put("body", message);
					contentValues.put("recipient", address);
					contentValues.put("msg_id", uuid);
					contentValues.put("timestamp", timestamp);
					contentValues.put("status", 1);

					if ("unread".equals(status)) {
						contentValues.put("unread", true);
					}
					else {
						contentValues.put("unread", false);
					}
					contentValues.put("type", 1);
					contentValues.put("is_group", isGroup);
					contentValues.put("message_type", messageType);

				} else if ("outgoing".equals(direction)) {
					contentValues = new ContentValues();
					contentValues.put("body", message);
					contentValues.put("recipient", address);
					contentValues.put("msg_id", uuid);
					contentValues.put("timestamp", timestamp);

					// Outgoing rows get type 0 and are never unread. Status maps sent_via_sms to
					// 4, failed to 3, and anything else, including a missing status, to 1.
					if ("sent_via_sms".equals(status))
						contentValues.put("status", 4);
					else if ("failed".equals(status))
						contentValues.put("status", 3);
					else
						contentValues.put("status", 1);

					contentValues.put("unread", false);
					contentValues.put("type", 0);
					contentValues.put("unread", false);
					contentValues.put("is_group", isGroup);
					contentValues.put("message_type", messageType);
				}

				// A direction other than incoming or outgoing leaves the empty ContentValues made
				// at the top of the iteration in this slot.
				contentValuesArray[i] = contentValues;
				if (timestamp > lastMessageReceived)
					lastMessageReceived = timestamp;

			} catch (JSONException e) {
				e.printStackTrace();

				// A record that fails to parse still folds the timestamp variable as it stands,
				// possibly the previous record's, into the maximum; its array slot stays null.
				lastMessageReceived = timestamp > lastMessageReceived ? timestamp : lastMessageReceived;
			}

		}

		Cursor previousCursor = null;
		try {
			previousCursor = MessageStore.getNonSentMessages(owner.service);
			// All rows go to the provider in one bulkInsert. Any exception is printed, and the
			// rest of the end sequence still runs.
			owner.service.getContentResolver().bulkInsert(CTMContentProvider.messagesUri, contentValuesArray);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (previousCursor != null)
				previousCursor.close();
		}

		// Exactly one of refreshEnd or loadOlderEnd is sent, chosen by the owner's refresh flag,
		// before the general archiveEnd below.
		if (owner.refresh) {
			// Send broadcast to end refresh
			Intent intent = new Intent("com.pelvetra.gero.broadcast.refreshEnd");
			owner.service.sendBroadcast(intent);
		} else {
			// Send broadcast to end load older messages
			Intent intent = new Intent("com.pelvetra.gero.broadcast.loadOlderEnd");
			owner.service.sendBroadcast(intent);
		}

		// deleteUnarchivedMessages is given owner.archiveCursor. The archive-loading flag is then
		// cleared and thread observers are notified.
		MessageStore.deleteUnarchivedMessages(owner.service, owner.archiveCursor);

		Preferences.getInstance(owner.service).putBoolean("key_archive_loading", false);

		owner.service.getContentResolver().notifyChange(CTMContentProvider.threadsUri, null);

		// Send broadcast to end archive loading
		Intent intent = new Intent("com.pelvetra.gero.broadcast.archiveEnd");
		// The extra carries the number of records in the array, not the number of rows inserted.
		intent.putExtra(TrackingConstants.KEY_THREAD_COUNT, threadCount);
		owner.service.sendBroadcast(intent);

		owner.service.saveLastTimestamp(lastMessageReceived);

		if (owner.refresh) {
			// On refresh, the last processed record's address gets the newest timestamp as both of
			// its times, and the preference read at the start is restored.
			MessageThread.updateTimes(owner.service, address, lastMessageReceived, lastMessageReceived);

			Preferences.getInstance(owner.service).putLong("key_last_message_received", lastMsgReceived);
		}

		if (owner.onDone != null) {
			// onDone, if set, runs on the service's single executor after everything else here.
			owner.service.singleExecutor.submit(owner.onDone);
		}
	}
}
