/*
 * Reads and writes chat message rows through the app's content provider at
 * CTMContentProvider.messagesUri, using columns such as msg_id, recipient, timestamp, status,
 * unread and body. Each insert method builds ContentValues, passes them to insertMessage, then
 * updates the owning thread's summary through MessageThread.adjustLastMessage or
 * refreshLastMessage. Several update and delete methods do the same refresh, and the batch deletes
 * remove the whole thread once nothing is left for the recipient. Media and group-action bodies
 * are JSON built and parsed by JsonUtil, and body edits read the stored body, change one field and
 * write it back. Rows are keyed by msg_id, which some status updates replace, so later lookups
 * must use the new id.
 */
package com.pelvetra.gero.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.util.JsonUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds no instance state; every member is a static helper, so callers never need an instance.
 */
public final class MessageStore implements Serializable
{
	/**
	 * Returns null when the query throws; otherwise the caller owns the cursor and must close it.
	 */
	public static Cursor getMessagesSince(final Context context, final long milliSec)
	{
		final Date currentDate = new Date();

		// Cutoff in the messages' microseconds. With milliSec = 60000, only status-3 rows from the
		// last minute are returned, newest first.
		long compareTime = (currentDate.getTime() - milliSec) * 1000;

		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query( CTMContentProvider.messagesUri, 
					ChatDbHelper.MESSAGE_COLUMNS,
					"status = 3 AND timestamp >= " + (compareTime), 
					null, 
					"timestamp DESC" );
		}
		catch ( final Exception e )
		{

		}
		return cursor;
	}

	/**
	 * Finds the newest row for threadId and, only if one exists, deletes every row of that thread,
	 * not just the newest one. Returns that newest msg_id, or null for an empty thread, in which
	 * case nothing is deleted. The thread summary is not refreshed here.
	 */
	public static String removeLatestMessageId( final Context context, final String threadId )
	{
		String messageId = null;
		final Cursor cursor = context.getContentResolver().query( CTMContentProvider.messagesUri, 
				null, 
				"recipient = ? ", 
				new String[] { threadId }, 
				"timestamp DESC LIMIT 1" );

		if ( cursor.moveToFirst() )
		{
			messageId = cursor.getString( cursor.getColumnIndex( "msg_id" ) );
		}

		if ( messageId != null )
		{
			context.getContentResolver().delete( CTMContentProvider.messagesUri, "recipient = ?", new String[] { threadId } );
		}

		cursor.close();
		return messageId;
	}

	// The thread's newest received message is unread again, and the thread counts it
	public static void markAsUnread( final Context context, final String threadId )
	{
		final ContentValues values = new ContentValues();
		values.put( "unread", Boolean.valueOf( true ) );
		// If the thread has no type-1 rows, the subquery yields NULL and "_id = NULL" matches
		// nothing, so only the thread adjustment below has an effect.
		context.getContentResolver().update( CTMContentProvider.messagesUri, values,
				"_id = (SELECT _id FROM messages WHERE recipient = ? AND type = 1 ORDER BY timestamp DESC LIMIT 1)",
				new String[] { threadId } );
		MessageThread.adjustLastMessage( context, threadId, false );
	}

	// Without a message id, only messages up to the latest unread one are marked as read
	public static String markAsRead( final Context context, final String threadId, final String messageId )
	{
		final ContentValues values = new ContentValues();
		values.put( "unread", Integer.valueOf( 0 ) );

		long timestamp = 0;
		String _messageId = messageId;
		if ( messageId == null )
		{
			final Cursor c = context.getContentResolver().query( CTMContentProvider.messagesUri, 
					null, 
					"recipient = ? AND unread = ? ",
					new String[] { threadId, Integer.toString( 1 ) },
					"timestamp DESC LIMIT 1" );

			if ( c.moveToFirst() )
			{
				_messageId = c.getString( c.getColumnIndex( "msg_id" ) );
				timestamp = c.getLong( c.getColumnIndex( "timestamp" ) );
			}

			c.close();
		}

		Log.d( ".model.Message", "timestamp = " + timestamp );

		try
		{
			// With a cap of 5000 the selection becomes " recipient = ?  AND timestamp <= ?" with
			// args {threadId, "5000"}. With timestamp still 0, because an id was given or nothing
			// was unread, only the recipient clause is used and every row of the thread is marked
			// read.
			Log.d( ".model.Message", "modified = " + context.getContentResolver().update( Uri.parse( CTMContentProvider.messagesUri + "/" ),
					values, 
					" recipient = ? " + (timestamp > 0 ? " AND timestamp <= ?" : ""), 
							(timestamp > 0 ? new String[] { threadId, Long.toString( timestamp ) } : new String[] { threadId }) ));

		}
		catch ( final Exception e )
		{
			e.printStackTrace();
		}

		// Returns the caller's id as given, the newest unread id when none was given, or null when
		// neither exists.
		return _messageId;
	}

	// Returns msg_id -> recipient for each recipient, then deletes all their messages
	public static HashMap removeRecipientMessages( final Context context, final HashSet threadIds )
	{
		String where = "";
		final Iterator it = threadIds.iterator();
		while ( it.hasNext() )
		{
			it.next();
			where += "recipient = ? OR ";
		}

		// Placeholders and arguments both come from threadIds, so their counts match. For two ids
		// the loop builds "recipient = ? OR recipient = ? OR ", and cutting the last three
		// characters removes the trailing "OR ", leaving "recipient = ? OR recipient = ? ".
		final String[] selectionArgs = (String[]) threadIds.toArray( new String[threadIds.size()] );
		where = where.substring( 0, where.length() - 3 );

		final Cursor cursor = context.getContentResolver().query( CTMContentProvider.messagesUri, 
				null, 
				where + " GROUP BY recipient", 
				selectionArgs, "timestamp DESC" );

		// The map is filled before the delete below, so the returned msg_id keys name rows that no
		// longer exist when the caller gets them.
		HashMap map = new HashMap();
		// The count is checked first because the do-while reads the current row before moving, and
		// an empty cursor has no row to read.
		if ( cursor.getCount() > 0 )
		{
			cursor.moveToFirst();

			do
			{
				map.put( cursor.getString( cursor.getColumnIndex( "msg_id" ) ), cursor.getString( cursor.getColumnIndex( "recipient" ) ) );
			}
			while ( cursor.moveToNext() );
		}
		cursor.close();

		// The same where and arguments delete every message of all the listed recipients.
		context.getContentResolver().delete( CTMContentProvider.messagesUri, 
				where,
				selectionArgs );
		return map;
	}

	/**
	 * A single update covers status-0 rows of every recipient; no thread summary is refreshed
	 * afterwards.
	 */
	public static void markUnsentAsFailed( final Context context )
	{
		final ContentValues values = new ContentValues();
		values.put( "status", Integer.valueOf( 3 ) );

		context.getContentResolver().update( CTMContentProvider.messagesUri,
				values, 
				"status = ?",
				new String[] { Integer.toString( 0 ) } );
	}

	/**
	 * The one insert point shared by all the insert methods; the uri returned by insert is
	 * discarded.
	 */
	private static void insertMessage( final Context context, final ContentValues values )
	{
		context.getContentResolver().insert( CTMContentProvider.messagesUri, values );
	}

	/**
	 * Finds the row by its current msg_id, given both as the uri path segment and in the
	 * selection, then rewrites status and timestamp. When newMessageId is non-null the row is
	 * re-keyed, so later lookups such as getTimestampByMessageId must use the new id. The thread
	 * is refreshed after the write so it sees the new values.
	 */
	public static void updateMessageStatus( final Context context, final String messageId, final int newStatus, final String newMessageId, final long sentDate, final String recipient )
	{
		final ContentValues values = new ContentValues();
		values.put( "status", Integer.valueOf( newStatus ) );
		if ( newMessageId != null )
		{
			values.put( "msg_id", newMessageId );
		}

		values.put( "timestamp", Long.valueOf( sentDate ) );

		context.getContentResolver().update( Uri.parse( CTMContentProvider.messagesUri + "/" + messageId ),
				values,
				"msg_id = ?",
				new String[] { messageId } );

		MessageThread.refreshLastMessage( context, recipient );
	}

	/**
	 * Same as updateMessageStatus but leaves the stored timestamp unchanged.
	 */
	public static void updateMessageStatusAndId( final Context context, final String messageId, final int newStatus, final String newMessageId, final String recipient )
	{
		final ContentValues values = new ContentValues();
		values.put( "status", Integer.valueOf( newStatus ) );
		if ( newMessageId != null )
		{
			values.put( "msg_id", newMessageId );
		}

		context.getContentResolver().update( Uri.parse( CTMContentProvider.messagesUri + "/" + messageId ), 
				values, "msg_id = ?", new String[] { messageId } );

		MessageThread.refreshLastMessage( context, recipient );
	}

	/**
	 * Stores a group-membership change as a message. The body is the GroupAction serialized to
	 * JSON, message_type is 2 and the row starts read; the thread is then adjusted with the flag
	 * true.
	 */
	public static void insertOutgoingMessage( final Context context, 
			final String threadId, 
			final String messageId, 
			final long sentDate, 
			final String newAction, 
			final String changedBy, 
			final String[] members )
	{
		final ContentValues values = new ContentValues();
		values.put( "body", JsonUtil.groupActionToJson( new GroupAction( newAction, changedBy, members ) ) );
		values.put( "recipient", threadId );
		values.put( "msg_id", messageId );
		values.put( "timestamp", Long.valueOf( sentDate ) );
		values.put( "status", Integer.valueOf( 1 ) );
		values.put( "unread", Boolean.valueOf( false ) );
		values.put( "type", Integer.valueOf( 0 ) );
		values.put( "message_type", Integer.valueOf( 2 ) );

		insertMessage( context, values );

		MessageThread.adjustLastMessage( context, threadId, true );
	}

	/**
	 * Read-modify-write of the JSON body: only its text is replaced, so the other media fields
	 * survive, and status becomes 9 in the same update.
	 */
	public static void updateBodyField( final Context context, final String messageId, final String body, final String threadId )
	{
		final ContentValues values = new ContentValues();

		// Must run before the update below, because the new body is rebuilt from the stored one.
		final MessageRecord record = JsonUtil.parseMediaInfo( MessageStore.getBodyByMessageId( context, messageId ) );

		record.text = body;
		values.put( "body", record.toString() );

		values.put( "status", Integer.valueOf( 9 ) );

		context.getContentResolver().update( Uri.parse( CTMContentProvider.messagesUri + "/" + messageId ), values, null, null );

		MessageThread.refreshLastMessage( context, threadId );
	}

	/**
	 * Rewrites the media body with mediaType in label and the thumbnail URL in sender, and re-keys
	 * the row. After this, msg_id holds mediaUrl, so lookups by the old messageId no longer find
	 * it.
	 */
	public static void updateBodyAndStatus( final Context context, 
			final String messageId, 
			final String mediaUrl, 
			final String thmbUrl,
			final String mediaType, 
			final int status, 
			final long newTimestamp,
			final String recipient )
	{
		final MessageRecord record = JsonUtil.parseMediaInfo( MessageStore.getBodyByMessageId( context, messageId ) );

		record.label = mediaType;
		record.sender = thmbUrl;

		final ContentValues values = new ContentValues();
		values.put( "body", record.toString() );
		values.put( "status", Integer.valueOf( status ) );
		values.put( "msg_id", mediaUrl );
		values.put( "timestamp", Long.valueOf( newTimestamp ) );

		// The row is matched only through the uri path built from the old id; no selection is
		// passed.
		context.getContentResolver().update( Uri.parse( CTMContentProvider.messagesUri + "/" + messageId ), values, null, null );

		MessageThread.refreshLastMessage( context, recipient );
	}

	/**
	 * Builds a media body from the file path, remote URL, type and duration and stores it read,
	 * with type 0 and message_type 1. The caller's status is stored unchanged, then the thread's
	 * last message is refreshed.
	 */
	public static void insertReceivedMessage( final Context context, final String threadId, final String filePath, 
			final String mediaType, final String mediaUrl, final String messageId, 
			final Date sentDate, final int status, final long duration )
	{
		final ContentValues values = new ContentValues();

		values.put( "body", JsonUtil.mediaToJson( filePath, mediaUrl, mediaType, duration ) );
		values.put( "recipient", threadId );
		values.put( "msg_id", messageId );
		values.put( "timestamp", Long.valueOf( sentDate.getTime() ) );
		values.put( "status", Integer.valueOf( status ) );
		values.put( "unread", Boolean.valueOf( false ) );
		values.put( "type", Integer.valueOf( 0 ) );
		values.put( "message_type", Integer.valueOf( 1 ) );

		insertMessage( context, values );

		MessageThread.refreshLastMessage( context, threadId );
	}

	/**
	 * filePath is given to mediaToJson for both the local path and the URL. The row is stored
	 * unread with type 1 and status 7.
	 */
	public static void insertUnreadMessage( final Context context, final String threadId, final String filePath, final String value, final String id, final Date date, final long duration )
	{
		final ContentValues values = new ContentValues();

		values.put( "body", JsonUtil.mediaToJson( filePath, filePath, value, duration ) );
		values.put( "recipient", threadId );
		values.put( "msg_id", id );
		values.put( "timestamp", Long.valueOf( date.getTime() ) );
		values.put( "status", Integer.valueOf( 7 ) );
		values.put( "unread", Boolean.valueOf( true ) );
		values.put( "type", Integer.valueOf( 1 ) );
		values.put( "message_type", Integer.valueOf( 1 ) );

		insertMessage( context, values );

		MessageThread.refreshLastMessage( context, threadId );
	}

	/**
	 * Plain-text row from fromNumber, stored unread with type 1 and is_group false. Unlike the
	 * media inserts, the thread goes through adjustLastMessage with false instead of a refresh.
	 */
	public static void insertIncomingSms( final Context context, final String fromNumber, final String body, final String messageId, final Date sentDate )
	{
		final ContentValues values = new ContentValues();

		values.put( "body", body );
		values.put( "recipient", fromNumber );
		values.put( "msg_id", messageId );
		values.put( "timestamp", Long.valueOf( sentDate.getTime() ) );
		values.put( "status", Integer.valueOf( 1 ) );
		values.put( "unread", Boolean.valueOf( true ) );
		values.put( "type", Integer.valueOf( 1 ) );
		values.put( "is_group", Boolean.valueOf( false ) );

		insertMessage( context, values );

		MessageThread.adjustLastMessage( context, fromNumber, false );
	}

	/**
	 * Plain-text row stored read with type 0 and the caller's status, flagged is_group true.
	 */
	public static void insertSmsWithStatus( final Context context, final String threadId, final String body, final String chatID, final Date sentDate, final int status )
	{
		final ContentValues values = new ContentValues();

		values.put( "body", body );
		values.put( "recipient", threadId );
		values.put( "msg_id", chatID );
		values.put( "timestamp", Long.valueOf( sentDate.getTime() ) );
		values.put( "status", Integer.valueOf( status ) );
		values.put( "unread", Boolean.valueOf( false ) );
		values.put( "type", Integer.valueOf( 0 ) );
		values.put( "is_group", Boolean.valueOf( true ) );

		insertMessage( context, values );
		MessageThread.refreshLastMessage( context, threadId );
	}

	/**
	 * The file goes first and the result of its delete is ignored, so a missing file does not stop
	 * row removal. The row is removed through deleteMessagesByThread, with messageId as the uri
	 * path segment.
	 */
	public static void deleteMessageAndFile( final String recipient, final Context context, 
			final String messageId, final String filePath )
	{
		final File file = new File( filePath );
		if ( file.exists() )
		{
			file.delete();
		}

		MessageStore.deleteMessagesByThread( context, messageId );
		MessageThread.refreshLastMessage( context, recipient );
	}

	/**
	 * messageIds maps msg_id to local file path. Each file is removed at once, while the row
	 * deletes are collected and applied as one batch. A failed batch is swallowed, so files can be
	 * gone while their rows remain.
	 */
	public static void deleteMessagesWithFiles( final String recipient, 
			final Context context, 
			final HashMap messageIds )
	{
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		final Iterator it = messageIds.keySet().iterator();

		while ( it.hasNext() )
		{
			final String messageId = (String) it.next();

			final String filePath = (String) messageIds.get( messageId );

			final File file = new File( filePath );

			if ( file.exists() )
			{
				file.delete();
			}

			// One delete per id, each matching only its own msg_id.
			final ContentProviderOperation op = ContentProviderOperation.newDelete( CTMContentProvider.messagesUri )
					.withSelection( "msg_id = ? ", new String[] { messageId } )
					.build();

			ops.add( op );
		}

		try
		{
			// The batch goes to authority com.pelvetra.gero, which must be the provider behind
			// messagesUri for these deletes to reach the message rows.
			context.getContentResolver().applyBatch( "com.pelvetra.gero", ops );
		}
		catch ( final RemoteException | OperationApplicationException e )
		{
		}

		// What is left for the recipient decides the ending. No rows means the thread itself is
		// removed and the refresh below is skipped; a null cursor falls through to the refresh.
		final Cursor cursor = context.getContentResolver().query( CTMContentProvider.messagesUri, 
				ChatDbHelper.MESSAGE_COLUMNS, 
				"recipient = ? ", 
				new String[] { recipient }, 
				null );

		if ( cursor != null )
		{
			if ( cursor.getCount() == 0 )
			{
				cursor.close();
				Log.d( ".model.Message", "delete thread" );
				MessageThread.removeThread( context, recipient );
				return;
			}
			else
			{
				cursor.close();
			}
		}

		MessageThread.refreshLastMessage( context, recipient );
	}

	/**
	 * Same batch-then-check flow as deleteMessagesWithFiles, for a set of msg_id values with no
	 * files to remove.
	 */
	public static void deleteMessages( final String recipient, final Context context, final HashSet messageIds )
	{
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		final Iterator it = messageIds.iterator();

		while ( it.hasNext() )
		{
			final String messageId = (String) it.next();
			final ContentProviderOperation op = ContentProviderOperation.newDelete( CTMContentProvider.messagesUri )
					.withSelection( "msg_id = ? ", new String[] { messageId } )
					.build();

			ops.add( op );
		}

		try
		{
			context.getContentResolver().applyBatch( "com.pelvetra.gero", ops );
		}
		catch ( final RemoteException | OperationApplicationException e )
		{
		}

		final Cursor cursor = context.getContentResolver().query( CTMContentProvider.messagesUri, 
				ChatDbHelper.MESSAGE_COLUMNS, 
				"recipient = ? ", 
				new String[] { recipient }, 
				null );

		if ( cursor != null )
		{
			if ( cursor.getCount() == 0 )
			{
				cursor.close();
				Log.d( ".model.Message", "delete thread" );
				MessageThread.removeThread( context, recipient );
				return;
			}
			else
			{
				cursor.close();
			}
		}

		MessageThread.refreshLastMessage( context, recipient );
	}

	/**
	 * Deletes every row under the messages uri with no selection; no thread summary is touched.
	 */
	public static void deleteAllMessages( final Context context )
	{
		final Uri uri = Uri.parse( CTMContentProvider.messagesUri + "/" );
		context.getContentResolver().delete( uri, null, null );

	}
	/**
	 * threadId is only appended as a uri path segment and no selection is passed, so the
	 * provider's handling of that path decides which rows go.
	 */
	public static void deleteMessagesByThread( final Context context, final String threadId )
	{
		final Uri uri = Uri.parse( CTMContentProvider.messagesUri + "/" + threadId );
		context.getContentResolver().delete( uri, null, null );
	}

	public static void insertGroupMessage( final Context context, final String sender, final String body, final String messageId, final Date sentDate )
	{
		final ContentValues values = new ContentValues();

		values.put( "body", body );
		values.put( "recipient", sender );
		values.put( "msg_id", messageId );
		values.put( "timestamp", Long.valueOf( sentDate.getTime() ) );
		values.put( "status", Integer.valueOf( 1 ) );
		values.put( "unread", Boolean.valueOf( true ) );
		values.put( "type", Integer.valueOf( 1 ) );
		values.put( "is_group", Boolean.valueOf( true ) );

		insertMessage( context, values );

		MessageThread.adjustLastMessage( context, sender, true );
	}

	public static void insertGroupMessageWithStatus( final Context context, final String recipient, final String body, final String chatID, final Date sentDate, final int status )
	{
		final ContentValues values = new ContentValues();

		values.put( "body", body );
		values.put( "recipient", recipient );
		values.put( "msg_id", chatID );
		values.put( "timestamp", Long.valueOf( sentDate.getTime() ) );
		values.put( "status", Integer.valueOf( status ) );
		values.put( "unread", Boolean.valueOf( false ) );
		values.put( "type", Integer.valueOf( 0 ) );
		values.put( "is_group", Boolean.valueOf( false ) );

		insertMessage( context, values );
		MessageThread.refreshLastMessage( context, recipient );
	}

	/**
	 * Returns null when the query throws; otherwise the caller closes the cursor.
	 */
	public static Cursor getNonSentMessages( final Context context )
	{
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query( CTMContentProvider.messagesUri,
					ChatDbHelper.MESSAGE_COLUMNS,
					"status != 3", 
					null, 
					"timestamp DESC" );
		}
		catch ( final Exception e )
		{
		}
		return cursor;
	}

	/**
	 * Returns an empty string when no row matches or the query fails, since reading after a failed
	 * moveToFirst throws and is caught.
	 */
	public static String getRecipientByMessageId( final Context context, final String messageId )
	{
		String sender = "";
		try
		{
			final Cursor cursor = context.getContentResolver().query( CTMContentProvider.messagesUri,
					new String[] { "recipient" },
					"msg_id = ? ",
					new String[] { messageId },
					null );
			cursor.moveToFirst();
			sender = cursor.getString( cursor.getColumnIndex( "recipient" ) );
			cursor.close();
		}
		catch ( final Exception e )
		{
		}
		return sender;
	}

	/**
	 * No sort order is given, unlike the other cursor getters; null when the query throws.
	 */
	public static Cursor getMessagesForRecipient( final Context context, final String sender )
	{
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query( CTMContentProvider.messagesUri,
					ChatDbHelper.MESSAGE_COLUMNS,
					"recipient = ?",
					new String[] { sender }, 
					null );
		}
		catch ( final Exception e )
		{
		}
		return cursor;
	}

	/**
	 * Returns -1 when no row matches, because reading after a failed moveToFirst throws and is
	 * caught. The finally block closes the cursor on both paths.
	 */
	public static long getTimestampByMessageId( final Context context, final String messageId )
	{
		final Cursor cursor = context.getContentResolver().query( CTMContentProvider.messagesUri,
				new String[] { "timestamp" },
				"msg_id = ? ",
				new String[] { messageId },
				null );

		try
		{
			cursor.moveToFirst();
			return cursor.getLong( cursor.getColumnIndex( "timestamp" ) );
		}
		catch ( final Exception e )
		{
			return -1;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Removes the recipient's rows whose status is 5 or 1, addressed by the recipient path segment
	 * plus that selection. It logs how many were deleted before refreshing the thread.
	 */
	public static void deleteUnarchivedMessages( final Context context, final String recipient )
	{
		Log.d( ".model.Message", "delete unarchived messages = " + recipient );

		final Uri uri = Uri.parse( CTMContentProvider.messagesUri + "/" + recipient );

		final int modified = context.getContentResolver().delete( uri,
				"status = ? OR status = ?",
				new String[] { Integer.toString( 5 ), Integer.toString( 1 ) } );

		Log.d( ".model.Message", "result = " + modified );

		MessageThread.refreshLastMessage( context, recipient );
	}

	/**
	 * Shared by the two body-editing methods. Yields an empty string when the id has no row or the
	 * query fails.
	 */
	private static String getBodyByMessageId( final Context context, final String messageId )
	{
		String body = "";
		try
		{
			final Cursor cursor = context.getContentResolver().query( CTMContentProvider.messagesUri,
					new String[] { "body" },
					"msg_id = ? ",
					new String[] { messageId },
					null );
			cursor.moveToFirst();
			body = cursor.getString( cursor.getColumnIndex( "body" ) );
			cursor.close();
		}
		catch ( final Exception e )
		{
		}
		return body;
	}
}
