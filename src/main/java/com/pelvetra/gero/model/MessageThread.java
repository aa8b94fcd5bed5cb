package com.pelvetra.gero.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.db.ThreadColumns;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One row of the thread table, and the static helpers that keep that table in step with the
 * messages table. Reads go straight to ChatDbHelper's database; writes go through
 * CTMContentProvider so the conversation list is notified. Timestamps are those of the messages
 * (milliseconds times 1000 plus 999).
 */
public final class MessageThread {

	public String threadId;
	public String threadType;
	public int unreadCount;
	/**
	 * JSON {"archive_id","body","sender"}, or the group event form with "user", "action" and
	 * "members".
	 */
	public String lastMessage;
	/**
	 * JSON {"group_name","group_members"}; null for threads that were never given one.
	 */
	public String payload;
	public long serverTime;
	public long latestTime;

	/**
	 * The group name from the payload, or "" when there is none.
	 */
	public String getDecodedPayload() {
		String name = payload == null ? null : JsonUtil.getGroupName(payload);
		return name == null ? "" : name;
	}

	/**
	 * The comma-separated group members from the payload, or "" when there are none.
	 */
	public String getParticipantList() {
		String members = payload == null ? null : JsonUtil.getGroupMembers(payload);
		return members == null ? "" : members;
	}

	/**
	 * Returns null when no thread has this id, or the id is null (ViewRecipientsActivity looks up
	 * its key_group_id, which only a group's screen has).
	 */
	public static MessageThread getThread(Context context, String threadId) {
		MessageThread thread = null;
		if (threadId == null) {
			return null;
		}
		Cursor cursor = database(context).query("thread", ThreadColumns.COLUMNS, "thread_id = ?",
				new String[] { threadId }, null, null, null);
		if (cursor.moveToFirst()) {
			thread = new MessageThread();
			thread.threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
			thread.threadType = cursor.getString(cursor.getColumnIndex("thread_type"));
			thread.unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
			thread.lastMessage = cursor.getString(cursor.getColumnIndex("last_message"));
			thread.payload = cursor.getString(cursor.getColumnIndex("payload"));
			thread.serverTime = cursor.getLong(cursor.getColumnIndex("server_time"));
			thread.latestTime = cursor.getLong(cursor.getColumnIndex("latest_time"));
		}
		cursor.close();
		return thread;
	}

	/**
	 * p2p, broadcast, group or admin; null when no thread has this id.
	 */
	public static String getThreadType(Context context, String threadId) {
		MessageThread thread = getThread(context, threadId);
		return thread == null ? null : thread.threadType;
	}

	public static boolean isGroupThread(Context context, String threadId) {
		return "group".equals(getThreadType(context, threadId));
	}

	/**
	 * The group name stored with the thread; null when no thread has this id.
	 */
	public static String getThreadPayload(Context context, String threadId) {
		MessageThread thread = getThread(context, threadId);
		return thread == null ? null : thread.getDecodedPayload();
	}

	/**
	 * Sum of unread_count over all threads.
	 */
	public static int getTotalUnreadCount(Context context) {
		return (int) DatabaseUtils.longForQuery(database(context), "SELECT SUM(unread_count) FROM thread", null);
	}

	/**
	 * Every thread, newest first. The caller closes the cursor.
	 */
	public static Cursor queryThreads(Context context) {
		return database(context).query("thread", ThreadColumns.COLUMNS, null, null, null, null, "timestamp DESC");
	}

	/**
	 * Threads with unread_count above 0, newest first. The caller closes the cursor.
	 */
	public static Cursor queryUnreadThreads(Context context) {
		return database(context).query("thread", ThreadColumns.COLUMNS, "unread_count > 0", null, null, null,
				"timestamp DESC");
	}

	public static int countMessages(Context context, String threadId) {
		return (int) DatabaseUtils.queryNumEntries(database(context), "messages", "recipient = ?",
				new String[] { threadId });
	}

	/**
	 * Timestamp of the oldest stored message of the thread; 0 when it has none.
	 */
	public static long getEarliestMessageTime(Context context, String threadId) {
		return DatabaseUtils.longForQuery(database(context), "SELECT MIN(timestamp) FROM messages WHERE recipient = ?",
				new String[] { threadId });
	}

	/**
	 * True when the thread is not stored or its stored unread count differs from unreadCount.
	 */
	public static boolean needsRefresh(Context context, String threadId, int unreadCount) {
		MessageThread thread = getThread(context, threadId);
		return thread == null || thread.unreadCount != unreadCount;
	}

	/**
	 * thread_id is unique, so the row replaces any stored row of the same thread.
	 */
	public static void insertThread(Context context, ContentValues values) {
		context.getContentResolver().insert(CTMContentProvider.threadsUri, values);
	}

	/**
	 * Deletes the thread row only; its messages stay.
	 */
	public static void removeThread(Context context, String threadId) {
		context.getContentResolver().delete(Uri.parse(CTMContentProvider.threadsUri + "/" + threadId), null, null);
	}

	public static void deleteAll(Context context) {
		context.getContentResolver().delete(CTMContentProvider.threadsUri, null, null);
	}

	public static void updateTimes(Context context, String threadId, long latestTime, long serverTime) {
		ContentValues values = new ContentValues();
		values.put("latest_time", Long.valueOf(latestTime));
		values.put("server_time", Long.valueOf(serverTime));
		context.getContentResolver().update(Uri.parse(CTMContentProvider.threadsUri + "/" + threadId), values, null, null);
	}

	/**
	 * Marks the thread's messages read and sets its unread count to 0. Returns the msg_id of its
	 * newest unread message, or null when none was unread.
	 */
	public static String archiveThread(Context context, String threadId) {
		String archiveId = MessageStore.markAsRead(context, threadId, null);

		ContentValues values = new ContentValues();
		values.put("unread_count", Integer.valueOf(0));
		context.getContentResolver().update(Uri.parse(CTMContentProvider.threadsUri + "/" + threadId), values, null, null);
		return archiveId;
	}

	/**
	 * Deletes the thread and all its messages. Returns the archive id of the thread's last
	 * message or, when it has none, the msg_id of its newest stored message (null when there is
	 * neither).
	 */
	public static String clearThreadMessages(Context context, String threadId) {
		String archiveId = lastArchiveId(getThread(context, threadId));
		String newestId = MessageStore.removeLatestMessageId(context, threadId);
		removeThread(context, threadId);
		return archiveId != null ? archiveId : newestId;
	}

	/**
	 * Deletes the threads and their messages. Returns thread id -> archive id, chosen as in
	 * clearThreadMessages; a thread with neither is left out. threadIds must not be empty.
	 */
	public static HashMap<String, String> deleteThreads(Context context, HashSet threadIds) {
		HashMap<String, String> archiveIds = new HashMap<String, String>();
		HashMap<String, String> lastIds = new HashMap<String, String>();
		Iterator it = threadIds.iterator();
		while (it.hasNext()) {
			String threadId = (String) it.next();
			lastIds.put(threadId, lastArchiveId(getThread(context, threadId)));
		}

		// msg_id -> recipient, one entry per thread that had messages
		HashMap messageIds = MessageStore.removeRecipientMessages(context, threadIds);
		it = messageIds.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			archiveIds.put((String) entry.getValue(), (String) entry.getKey());
		}

		it = threadIds.iterator();
		while (it.hasNext()) {
			String threadId = (String) it.next();
			if (lastIds.get(threadId) != null) {
				archiveIds.put(threadId, lastIds.get(threadId));
			}
			removeThread(context, threadId);
		}
		return archiveIds;
	}

	/**
	 * Sets the thread's summary from its newest message: last_message, "failed" for status 3 or
	 * 6, the timestamp and the number of unread messages. A thread not yet stored is added as
	 * broadcast when its id holds a comma, otherwise p2p.
	 */
	public static void refreshLastMessage(Context context, String threadId) {
		writeLastMessage(context, threadId, false);
	}

	/**
	 * As refreshLastMessage; a thread not yet stored is added as a group thread when isGroup is
	 * set.
	 */
	public static void adjustLastMessage(Context context, String threadId, boolean isGroup) {
		writeLastMessage(context, threadId, isGroup);
	}

	public static void addGroupThread(Context context, String groupId, Conversation lastMessage, long timestamp,
			String groupName, String members) {
		ContentValues values = new ContentValues();
		values.put("thread_id", groupId);
		values.put("thread_type", "group");
		values.put("last_message", lastMessage.toString());
		values.put("last_message_status", "none");
		values.put("timestamp", Long.valueOf(timestamp));
		values.put("unread_count", Integer.valueOf(0));
		values.put("payload", JsonUtil.groupToJson(groupName, members));
		insertThread(context, values);
	}

	/**
	 * Called when the server has created a group. A thread stored under the temporary id, and its
	 * messages, take the group id; the group's members are set to members and its name to
	 * groupName, when given. The user is left out of the stored members, as in a group made here
	 * (the recipients screen shows the user in a row of its own).
	 */
	public static void addOrUpdateGroup(Context context, String groupId, String tempId, String groupName, List members) {
		members = new ArrayList(members);
		members.removeAll(Arrays.asList(Preferences.getInstance(context).getString("key_ctm_userId", ""),
				Preferences.getInstance(context).getString("key_profile_msisdn", "")));
		if (tempId != null && !tempId.equals(groupId) && getThread(context, tempId) != null) {
			ContentValues threadValues = new ContentValues();
			threadValues.put("thread_id", groupId);
			context.getContentResolver().update(Uri.parse(CTMContentProvider.threadsUri + "/" + tempId), threadValues,
					null, null);

			ContentValues messageValues = new ContentValues();
			messageValues.put("recipient", groupId);
			context.getContentResolver().update(CTMContentProvider.messagesUri, messageValues, "recipient = ?",
					new String[] { tempId });
		}

		MessageThread thread = getThread(context, groupId);
		if (thread == null) {
			addGroupThread(context, groupId, new Conversation("", "", ""), new Date().getTime() * 1000 + 999, groupName,
					joinParticipants(members));
		} else {
			if (groupName != null) thread.payload = JsonUtil.groupToJson(groupName, "");
			setParticipants(context, thread, new ArrayList(members));
		}
	}

	/**
	 * Adds the numbers that are not members yet. Does nothing when the thread is not stored.
	 */
	public static void addParticipants(Context context, String groupId, List participants) {
		MessageThread thread = getThread(context, groupId);
		if (thread != null) {
			List members = participantList(thread);
			for (Object participant : participants) {
				if (!members.contains(participant)) {
					members.add(participant);
				}
			}
			setParticipants(context, thread, members);
		}
	}

	/**
	 * Does nothing when the thread is not stored.
	 */
	public static void removeParticipants(Context context, String groupId, List participants) {
		MessageThread thread = getThread(context, groupId);
		if (thread != null) {
			List members = participantList(thread);
			members.removeAll(participants);
			setParticipants(context, thread, members);
		}
	}

	/**
	 * A new id for a group that the server has not created yet.
	 */
	public static String generateId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Comma-joins the numbers, e.g. [a, b] gives "a,b".
	 */
	public static String joinParticipants(List participants) {
		return TextUtils.join(",", participants);
	}

	private static SQLiteDatabase database(Context context) {
		return ChatDbHelper.getInstance(context).database;
	}

	/**
	 * The archive_id of the thread's last message; null when there is no thread or no id.
	 */
	private static String lastArchiveId(MessageThread thread) {
		String archiveId = (thread == null || thread.lastMessage == null) ? null
				: JsonUtil.parseMessage(thread.lastMessage).name;
		return (archiveId == null || archiveId.length() == 0) ? null : archiveId;
	}

	private static List participantList(MessageThread thread) {
		String members = thread.getParticipantList();
		return members.length() == 0 ? new ArrayList() : new ArrayList(Arrays.asList(members.split(",")));
	}

	/**
	 * Keeps the group name and replaces the members in the payload.
	 */
	private static void setParticipants(Context context, MessageThread thread, List members) {
		ContentValues values = new ContentValues();
		values.put("payload", JsonUtil.groupToJson(thread.getDecodedPayload(), joinParticipants(members)));
		context.getContentResolver().update(Uri.parse(CTMContentProvider.threadsUri + "/" + thread.threadId), values,
				null, null);
	}

	private static void writeLastMessage(Context context, String threadId, boolean isGroup) {
		SQLiteDatabase db = database(context);
		Cursor c = db.query("messages", ChatDbHelper.MESSAGE_COLUMNS, "recipient = ?", new String[] { threadId },
				null, null, "timestamp DESC", "1");
		if (!c.moveToFirst()) {
			// no message left to summarise: the thread row stays as it is
			c.close();
			return;
		}
		String msgId = c.getString(c.getColumnIndex("msg_id"));
		String body = c.getString(c.getColumnIndex("body"));
		int messageType = c.getInt(c.getColumnIndex("message_type"));
		int status = c.getInt(c.getColumnIndex("status"));
		long timestamp = c.getLong(c.getColumnIndex("timestamp"));
		// type 0 is a message sent by this user
		String sender = c.getInt(c.getColumnIndex("type")) == 0
				? Preferences.getInstance(context).getString("key_ctm_userId", "") : threadId;
		c.close();

		MessageThread thread = getThread(context, threadId);
		String lastMessage;
		if (messageType == 2) {
			// group action: stored in the same form as the server's group events
			GroupAction action = JsonUtil.parseGroupAction(body);
			lastMessage = JsonUtil.messageToJson(new Conversation(msgId, action.action, action.user, action.members));
		} else {
			if (messageType == 1) {
				body = "Voice message";
			} else if (isGroup || (thread != null && "group".equals(thread.threadType))) {
				// group chat bodies are JSON holding the text and its sender
				Conversation conversation = JsonUtil.parseMessage(body);
				if (conversation.message != null) {
					body = conversation.message;
					sender = conversation.number;
				}
			}
			lastMessage = JsonUtil.messageFieldsToJson(msgId, body, sender);
		}

		ContentValues values = new ContentValues();
		values.put("last_message", lastMessage);
		values.put("last_message_status", (status == 3 || status == 6) ? "failed" : "none");
		values.put("timestamp", Long.valueOf(timestamp));
		values.put("unread_count", Long.valueOf(DatabaseUtils.queryNumEntries(db, "messages",
				"recipient = ? AND unread = 1", new String[] { threadId })));

		if (thread == null) {
			values.put("thread_id", threadId);
			values.put("thread_type", isGroup ? "group" : (threadId.contains(",") ? "broadcast" : "p2p"));
			insertThread(context, values);
		} else {
			context.getContentResolver().update(Uri.parse(CTMContentProvider.threadsUri + "/" + threadId), values, null,
					null);
		}
	}
}
