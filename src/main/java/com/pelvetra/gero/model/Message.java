/*
 * Represents one chat message (recipient, body, message id, timestamp, status, unread flag,
 * direction type) and, through static helpers, stores and queries messages via the content
 * provider's messagesUri and threadsUri. The single-message add helpers write 1 in type for
 * received and 0 for sent messages, and markThreadAsRead looks only at type 1. The thread-level
 * helpers first read the newest matching row and return its msg_id, acting on the thread only when
 * such a row exists. Unlike Contact, batch failures here are caught and ignored, and several query
 * helpers return null instead of throwing.
 */
package com.pelvetra.gero.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.pelvetra.gero.db.CTMDBHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Message implements Serializable {

	private static final long serialVersionUID = 6349957194856418536L;

	private String recipient;

	private String body;

	private String messageId;

	/**
	 * Stored in the timestamp column as epoch milliseconds via getTime().
	 */
	private Date timestamp;

	private int status;

	private boolean unread;

	/**
	 * The single-message add helpers write 1 for received and 0 for sent; addMessages copies this
	 * value unchanged.
	 */
	private int type;

	public Message(String receipient, String body, String messageId,
			Date timestamp, int status, boolean unread, int type) {
		this.recipient = receipient;
		this.body = body;
		this.messageId = messageId;
		this.timestamp = timestamp;
		this.status = status;
		this.unread = unread;
		this.type = type;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String receipient) {
		this.recipient = receipient;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Stores a received message with type 1; timestamp must be non-null because getTime() is
	 * called on it.
	 */
	public static void addNewReceivedMessage(Context context, String recipient,
			String body, String messageId, Date timestamp, int status,
			boolean unread) {
		ContentValues values = new ContentValues();
		values.put("body", body);
		values.put("recipient", recipient);
		values.put("msg_id", messageId);
		values.put("timestamp",
				timestamp.getTime());
		values.put("status", status);
		values.put("unread", unread);
		values.put("type", 1);
		addMessage(context, values);
	}

	/**
	 * Same as addNewReceivedMessage but stores type 0, marking the message as sent.
	 */
	public static void addNewSentMessage(Context context, String recipient,
			String body, String messageId, Date timestamp, int status,
			boolean unread) {
		ContentValues values = new ContentValues();
		values.put("body", body);
		values.put("recipient", recipient);
		values.put("msg_id", messageId);
		values.put("timestamp",
				timestamp.getTime());
		values.put("status", status);
		values.put("unread", unread);
		values.put("type", 0);
		addMessage(context, values);
	}

	/**
	 * Fills an array of exactly messages.size() rows and inserts them in one bulkInsert; an empty
	 * list sends an empty array.
	 */
	public static void addMessages(Context context, List<Message> messages) {
		int x = 0;
		ContentValues[] messageValues = new ContentValues[messages.size()];

		for (Message message : messages) {
			ContentValues values = new ContentValues();
			values.put("body",
					message.getBody());
			values.put("recipient",
					message.getRecipient());
			values.put("msg_id",
					message.getMessageId());
			values.put("timestamp", message
					.getTimestamp().getTime());
			values.put("status",
					message.getStatus());
			values.put("unread",
					message.isUnread());
			values.put("type",
					message.getType());
			messageValues[x] = values;
			x++;
		}

		context.getContentResolver().bulkInsert(
				CTMContentProvider.messagesUri, messageValues);
	}

	public static void deleteMessages(Context context,
			HashSet<String> msgIds) {

		// One delete per distinct msg_id; a RemoteException or OperationApplicationException from
		// the batch is caught and dropped, so the caller gets no sign of failure.
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();

		for (String message_Id : msgIds) {
			cpo.add(ContentProviderOperation
					.newDelete(CTMContentProvider.messagesUri)
					.withSelection(
							"msg_id = ? ", new String[] { message_Id })
					.build());
		}

		try {
			context.getContentResolver().applyBatch(
					"com.pelvetra.gero", cpo);
		} catch (RemoteException e) {
		} catch (OperationApplicationException e) {
		}
	}

	/**
	 * Finds the newest unread received message (type 1, unread 1) for the recipient, and only when
	 * one exists updates the thread URI to set unread false for that recipient. Returns that
	 * message's msg_id, or null when nothing was unread.
	 */
	public static String markThreadAsRead(Context context, String recipient) {
		ContentValues values = new ContentValues();
		values.put("unread", false);
		String modifiedWhere = "recipient = ?" + " AND "
				+ "type = ? "
				+ "AND " + "unread = ? ";
		String archiveID = null;
		Cursor c = context.getContentResolver().query(
				CTMContentProvider.messagesUri,
				null,
				modifiedWhere,
				new String[] { recipient,
						Integer.toString(1),
						Integer.toString(1) },
				"timestamp DESC LIMIT 1");
		if (c.moveToFirst()) {
			archiveID = c.getString(c
					.getColumnIndex("msg_id"));
		}

		if (archiveID != null) {
			context.getContentResolver().update(
					Uri.parse(CTMContentProvider.threadsUri + "/"
							+ recipient),
					values,
					"recipient = ?",
					new String[] { recipient });
		}
		c.close();
		return archiveID;
	}

	/**
	 * Reads the newest message for the recipient and, only if one exists, deletes every message
	 * for that recipient; returns that newest msg_id, or null when the thread was empty.
	 */
	public static String deleteThread(Context context, String recipient) {
		String where = "recipient = ? ";
		String archiveID = null;
		Cursor c = context.getContentResolver().query(
				CTMContentProvider.messagesUri,
				null,
				where,
				new String[] { recipient },
				"timestamp DESC LIMIT 1");

		if (c.moveToFirst()) {
			archiveID = c.getString(c
					.getColumnIndex("msg_id"));
		}

		if (archiveID != null) {
			context.getContentResolver().delete(
					CTMContentProvider.messagesUri,
					"recipient = ?",
					new String[] { recipient });
		}
		c.close();
		return archiveID;
	}

	/**
	 * Finds the row by localMessageID both in the URI path and in the msg_id selection. When
	 * archiveID is given it replaces msg_id, so later lookups of that message must use archiveID.
	 */
	public static void updateMessageStatus(Context context, String localMessageID, int status, String archiveID) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		if (archiveID != null) {
			values.put("msg_id", archiveID);
		}
		context.getContentResolver().update(
				Uri.parse(CTMContentProvider.messagesUri + "/"
						+ localMessageID), values,
				"msg_id = ?",
				new String[] { localMessageID });
	}
	
	
/**
 * Same as the four-argument form, and also overwrites the timestamp with the given milliseconds.
 */
public static void updateMessageStatus(Context context, String localMessageID, int status, String archiveID, long timestamp) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		if (archiveID != null) {
			values.put("msg_id", archiveID);
		}
		values.put("timestamp", timestamp);
		context.getContentResolver().update(
				Uri.parse(CTMContentProvider.messagesUri + "/"
						+ localMessageID), values,
				"msg_id = ?",
				new String[] { localMessageID });
	}

	private static void addMessage(Context context, ContentValues message) {
		context.getContentResolver().insert(
				CTMContentProvider.messagesUri, message);
	}

	public static void deleteMessage(Context context, String message_id) {
		Uri uri = Uri.parse(CTMContentProvider.messagesUri + "/"
				+ message_id);
		context.getContentResolver().delete(uri, null, null);
	}

	private static void updateMessage(Context context, String message_id,
			ContentValues cv) {
		Uri uri = Uri.parse(CTMContentProvider.messagesUri + "/"
				+ message_id);
		context.getContentResolver().update(uri, cv, null, null);
	}

	public static void updateBatch(Context context,
			ArrayList<ContentProviderOperation> ops) {
		try {
			context.getContentResolver().applyBatch(
					"com.pelvetra.gero", ops);
		} catch (RemoteException e) {
		} catch (OperationApplicationException e) {
		}
	}

	public static void purge(Context context) {
		Uri uri = Uri.parse(CTMContentProvider.messagesUri + "/");
		context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Counts rows with unread = 1; returns 0 if the provider hands back a null cursor.
	 */
	public static int getUnreadCount(Context context) {
		int count = 0;
		Cursor unreadCursor = context.getContentResolver().query(
				CTMContentProvider.messagesUri,
				CTMDBHelper.TABLE_MESSAGES_ALL_COLUMNS,
				"unread = 1 ", null, null);

		if (unreadCursor != null) {
			unreadCursor.moveToFirst();
			count = unreadCursor.getCount();
			unreadCursor.close();

		}
		return count;
	}

	/**
	 * Returns the recipient of the message with this msg_id, or an empty string when none matches
	 * or any exception is thrown.
	 */
	public static String getContactForArchiveId(Context context,
			String archiveId) {
		String recipient = "";
		try {
			Cursor messageRecipientCursor = context.getContentResolver().query(
					CTMContentProvider.messagesUri,
					new String[] { "recipient" },
					"msg_id = ? ",
					new String[] { archiveId }, null);
			if (messageRecipientCursor.moveToFirst()) {
				recipient = messageRecipientCursor.getString(messageRecipientCursor
						.getColumnIndex("recipient"));
			}
			messageRecipientCursor.close();
		} catch (Exception e) {
		}
		return recipient;
	}

	/**
	 * Newest first; returns null if the query throws, and the caller must close any cursor
	 * returned.
	 */
	public static Cursor getUnreadMessages(Context context) {
		Cursor cursor = null;
		try {
			String modifiedWhere = "unread = 1 ";
			cursor = context.getContentResolver().query(
					CTMContentProvider.messagesUri,
					CTMDBHelper.TABLE_MESSAGES_ALL_COLUMNS,
					modifiedWhere,
					null,
					"timestamp DESC");
		} catch (Exception e) {
		}

		return cursor;

	}

	/**
	 * Returns the provider's thread rows with no selection or sort order, or null if the query
	 * throws.
	 */
	public static Cursor getThreads(Context context) {
		Cursor cursor = null;
		try {

			cursor = context.getContentResolver().query(
					CTMContentProvider.threadsUri,
					CTMDBHelper.TABLE_MESSAGES_ALL_COLUMNS, null, null, null);
		} catch (Exception e) {
		}
		return cursor;

	}

	/**
	 * All messages for one recipient in the provider's default order; null if the query throws.
	 */
	public static Cursor getMessages(Context context, String recipient) {
		Cursor cursor = null;
		try {
			String modifiedWhere = "recipient = ?";
			cursor = context.getContentResolver().query(
					CTMContentProvider.messagesUri,
					CTMDBHelper.TABLE_MESSAGES_ALL_COLUMNS, modifiedWhere,
					new String[] { recipient }, null);
		} catch (Exception e) {
		}
		return cursor;

	}
	
	/**
	 * Returns -1 when no row matches: getLong on an empty cursor throws, the catch keeps the
	 * default, and finally still closes the cursor.
	 */
	public static long getTimeStamp(Context context, String message_id) {
		long timestamp = -1;
		Cursor c = context.getContentResolver().query(
				CTMContentProvider.messagesUri,
				new String[] { "timestamp" },
				"msg_id = ? ",
				new String[] { message_id }, null);
		try {
			c.moveToFirst();

			timestamp = c.getLong(c
					.getColumnIndex("timestamp"));
		} catch (Exception e) {

		} finally {
			c.close();
		}
		return timestamp;
	}
	
	/**
	 * Deletes every message of the given recipients and returns a map from msg_id to recipient,
	 * one entry per row the grouped query yields. The set must not be empty: with no recipients
	 * the where string is empty and the substring call throws StringIndexOutOfBoundsException.
	 */
	public static HashMap<String, String> deleteConversations(Context context, HashSet<String> recipientList) {
		
		String where = "";
		
		for(String recipient: recipientList) {
			where += "recipient = ? OR ";
		}
		
		// Arguments follow the set's iteration order; since every placeholder tests the same
		// column, any order matches the same rows.
		String[] whereArgs = recipientList.toArray(new String[recipientList.size()]);
		
		where = where.substring(0, where.length() - 3);
		
		// For two recipients the selection is "recipient = ? OR recipient = ? " followed by GROUP
		// BY recipient, which asks for one row per recipient.
		Cursor cursor = context.getContentResolver().query(CTMContentProvider.messagesUri, 
				null, where +
				" GROUP BY " + "recipient",
				whereArgs, "timestamp DESC");
		
		HashMap<String, String> archiveId = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			do {
				archiveId.put(cursor.getString(cursor.getColumnIndex("msg_id")), 
						cursor.getString(cursor.getColumnIndex("recipient")));
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		
		// The delete reuses the selection without the GROUP BY clause, so all rows of those
		// recipients are removed after their ids were read.
		context.getContentResolver().delete(CTMContentProvider.messagesUri, where, whereArgs);
		
		return  archiveId;
	}

}
