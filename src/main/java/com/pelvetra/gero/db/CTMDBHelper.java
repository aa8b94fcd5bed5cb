/*
 * Defines the SQLite schema for a local store of contacts, per-number statuses, messages and three
 * outgoing queue tables, and holds one writable connection that every query method in the class
 * reuses. The constructor opens the database at once, which makes SQLiteOpenHelper run onCreate on
 * a new file or onUpgrade when the stored version is below VERSION; both paths run the same six
 * CREATE TABLE IF NOT EXISTS statements. Read methods return live Cursors that the caller has to
 * close. getAllMessageThreads collapses messages into one row per recipient. close releases the
 * shared connection that those methods read through.
 */
package com.pelvetra.gero.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CTMDBHelper extends SQLiteOpenHelper {
	// TABLES
	public static final String TABLE_CONTACTS = "contact";
	/**
	 * The BaseColumns _id name is also reused as the primary key name in the status and messages
	 * tables, which is why their CREATE statements refer to TABLE_CONTACT_ID.
	 */
	public static final String TABLE_CONTACT_ID = BaseColumns._ID;
	public static final String TABLE_CONTACT_COLUMN_NAME = "name";
	public static final String TABLE_CONTACT_COLUMN_NUMBER = "number";
	public static final String TABLE_CONTACT_COLUMN_PHOTO_URI = "photo_uri";
	public static final String TABLE_CONTACT_COLUMN_IS_BLOCKED = "is_blocked";
	public static final String TABLE_CONTACT_COLUMN_IS_FAVORITE = "is_favorite";
	/**
	 * number is NOT NULL UNIQUE with the default ABORT conflict action, so inserting a second row
	 * for an existing number fails rather than replacing it, unlike status and messages. The flag
	 * columns hold integers because SQLite has no boolean type.
	 */
	public static final String CREATE_TABLE_CONTACTS = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + " (" + TABLE_CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_CONTACT_COLUMN_NAME + " TEXT, " + TABLE_CONTACT_COLUMN_NUMBER + " TEXT NOT NULL UNIQUE, " + TABLE_CONTACT_COLUMN_PHOTO_URI + " TEXT, "+ TABLE_CONTACT_COLUMN_IS_BLOCKED + " INTEGER, "+ TABLE_CONTACT_COLUMN_IS_FAVORITE +" INTEGER " + ");"; 
	/**
	 * This order sets the cursor column indexes for getAllContacts and getContact: photo_uri comes
	 * last here although the table declares it before is_blocked.
	 */
	public static final String[] TABLE_CONTACT_ALL_COLUMNS = {TABLE_CONTACT_ID, TABLE_CONTACT_COLUMN_NAME, TABLE_CONTACT_COLUMN_NUMBER, TABLE_CONTACT_COLUMN_IS_BLOCKED, TABLE_CONTACT_COLUMN_IS_FAVORITE, TABLE_CONTACT_COLUMN_PHOTO_URI };
	
	public static final String TABLE_STATUS = "status";
	public static final String TABLE_STATUS_COLUMN_NUMBER = "number";
	public static final String TABLE_STATUS_COLUMN_STATUS = "status";
	public static final String TABLE_STATUS_COLUMN_SONG_ALBUM_ART_URI = "album_art_uri";
	public static final String TABLE_STATUS_COLUMN_SONG_TITLE = "title";
	public static final String TABLE_STATUS_COLUMN_SONG_ARTIST = "artist";
	public static final String TABLE_STATUS_COLUMN_SONG_GENRE = "genre";
	public static final String TABLE_STATUS_COLUMN_SONG_PREVIEW_URI = "preview_uri";
	public static final String TABLE_STATUS_COLUMN_SONG_STORE_URI = "store_uri";
	/**
	 * ON CONFLICT REPLACE on number means inserting a status for a number that already has one
	 * deletes the old row and inserts a new one with a new _id, so each number keeps at most one
	 * status row.
	 */
	public static final String CREATE_TABLE_STATUS = "CREATE TABLE IF NOT EXISTS " + TABLE_STATUS + " (" + TABLE_CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_STATUS_COLUMN_NUMBER + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " + TABLE_STATUS_COLUMN_STATUS + " TEXT, " + TABLE_STATUS_COLUMN_SONG_ALBUM_ART_URI + " TEXT, " + TABLE_STATUS_COLUMN_SONG_TITLE + " TEXT, " + TABLE_STATUS_COLUMN_SONG_ARTIST + " TEXT, " + TABLE_STATUS_COLUMN_SONG_GENRE + " TEXT, " + TABLE_STATUS_COLUMN_SONG_PREVIEW_URI + " TEXT, " + TABLE_STATUS_COLUMN_SONG_STORE_URI + " TEXT " + ");";
	/**
	 * _id is left out, so cursors from getAllStatuses and getStatus have no _id column.
	 */
	public static final String[] TABLE_STATUS_ALL_COLUMNS = {TABLE_STATUS_COLUMN_NUMBER, TABLE_STATUS_COLUMN_STATUS, TABLE_STATUS_COLUMN_SONG_ALBUM_ART_URI, TABLE_STATUS_COLUMN_SONG_TITLE, TABLE_STATUS_COLUMN_SONG_ARTIST, TABLE_STATUS_COLUMN_SONG_GENRE, TABLE_STATUS_COLUMN_SONG_PREVIEW_URI, TABLE_STATUS_COLUMN_SONG_STORE_URI };

	public static final String TABLE_MESSAGES = "messages";
	public static final String TABLE_MESSAGES_COLUMN_MSG_ID = "msg_id";
	public static final String TABLE_MESSAGES_COLUMN_RECIPIENT = "recipient";
	public static final String TABLE_MESSAGES_COLUMN_BODY = "body";
	public static final String TABLE_MESSAGES_COLUMN_UNREAD = "unread";
	public static final String TABLE_MESSAGES_COLUMN_UNREAD_COUNT = "unread_count";
	public static final String TABLE_MESSAGES_COLUMN_STATUS = "status";
	public static final String TABLE_MESSAGES_COLUMN_LAST_MSG_STATUS = "last_msg_status";
	public static final String TABLE_MESSAGES_COLUMN_TIMESTAMP = "timestamp";
	public static final String TABLE_MESSAGES_COLUMN_TYPE = "type";
	/**
	 * A duplicate msg_id replaces the earlier row, with a new _id. A null timestamp fails that
	 * statement under FAIL. The declared type LONG is not an SQLite type name, so the column gets
	 * NUMERIC affinity and integer timestamps are stored as integers. The unread column is
	 * compared with 1 by the counting queries below.
	 */
	public static final String CREATE_TABLE_MESSAGES = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + " (" + TABLE_CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_MESSAGES_COLUMN_MSG_ID + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " + TABLE_MESSAGES_COLUMN_RECIPIENT + " TEXT NOT NULL, "  + TABLE_MESSAGES_COLUMN_BODY + " TEXT, " + TABLE_MESSAGES_COLUMN_TIMESTAMP + " LONG NOT NULL ON CONFLICT FAIL, " + TABLE_MESSAGES_COLUMN_TYPE + " INTEGER NOT NULL, " + TABLE_MESSAGES_COLUMN_STATUS + " INTEGER NOT NULL, " + TABLE_MESSAGES_COLUMN_UNREAD + " INTEGER NOT NULL "+ "); "; 
	/**
	 * unread_count is not a stored column; it exists only as an alias computed inside
	 * GET_CONVERSATION_QUERY.
	 */
	public static final String[] TABLE_MESSAGES_CONVERSATIONS_COLUMNS = { TABLE_MESSAGES_COLUMN_RECIPIENT, TABLE_MESSAGES_COLUMN_BODY, TABLE_MESSAGES_COLUMN_TIMESTAMP, TABLE_MESSAGES_COLUMN_UNREAD_COUNT };
	public static final String[] TABLE_MESSAGES_ALL_COLUMNS = {TABLE_CONTACT_ID, TABLE_MESSAGES_COLUMN_MSG_ID, TABLE_MESSAGES_COLUMN_RECIPIENT, TABLE_MESSAGES_COLUMN_BODY, TABLE_MESSAGES_COLUMN_STATUS, TABLE_MESSAGES_COLUMN_UNREAD ,TABLE_MESSAGES_COLUMN_TIMESTAMP,TABLE_MESSAGES_COLUMN_TYPE };

	public static final int SENT = 0;
	public static final int RECEIVED = 1;
	public static final int STATUS_SENDING = 0;
	public static final int STATUS_SENT = 1;
	public static final int STATUS_ACKNOWLEDGED = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_SENT_VIA_SMS = 4;
	
	public static final String TABLE_PACKET_QUEUE_ADD_DELETE = "add_delete_packet_queue";
	public static final String TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NAME = "name";
	public static final String TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NUMBER = "number";
	public static final String TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_IS_FAVORITE = "is_favorite";
	public static final String TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_TYPE = "type";
	/**
	 * The queue type column holds one of these two strings; PacketQueueDBManager maps its isAdd
	 * boolean onto them.
	 */
	public static final String PACKET_QUEUE_TYPE_ADD = "add";
	public static final String PACKET_QUEUE_TYPE_DELETE = "delete"; 
	

	
	public static final String[] TABLE_PACKET_QUEUE_ADD_DELETE_ALL_COLUMNS = {TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_ID, TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NAME, TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NUMBER, TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_IS_FAVORITE,TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_TYPE };
	/**
	 * number is not unique here, so the same number can be queued several times. Rows are consumed
	 * oldest first by ascending _id.
	 */
	public static final String CREATE_TABLE_PACKET_QUEUE_ADD_DELETE = "CREATE TABLE IF NOT EXISTS " + TABLE_PACKET_QUEUE_ADD_DELETE + " (" + TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NAME + " TEXT, " + 
																													   TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NUMBER + " TEXT NOT NULL, " + TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_IS_FAVORITE + " INTEGER, "+ TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_TYPE + " TEXT NOT NULL" + ");";
		
	public static final String TABLE_PACKET_QUEUE_BLOCK_UNBLOCK = "block_unblock_packet_queue";
	public static final String TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NAME = "name";
	public static final String TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NUMBER = "number";
	public static final String TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_IS_BLOCKED = "is_blocked";
	public static final String PACKET_QUEUE_TYPE_BLOCK = "block";
	public static final String PACKET_QUEUE_TYPE_UNBLOCK = "unblock";
	
	public static final String[] TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_ALL_COLUMNS = {TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID, TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NAME, TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NUMBER, TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_IS_BLOCKED };
	/**
	 * is_blocked is NOT NULL because the manager's blocking and unblocking batches filter on = 1
	 * and = 0, and a null value would match neither filter.
	 */
	public static final String CREATE_TABLE_PACKET_QUEUE_BLOCK_UNBLOCK = "CREATE TABLE IF NOT EXISTS " + TABLE_PACKET_QUEUE_BLOCK_UNBLOCK + " (" + TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NAME + " TEXT, " + TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NUMBER + " TEXT NOT NULL, "+ TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_IS_BLOCKED + " INTEGER NOT NULL" + ");";
	
	
	public static final String TABLE_PACKET_QUEUE_ARCHIVE = "archive_packet_queue";
	public static final String TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ACTION = "action";
	public static final String TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ADDRESS = "address";
	public static final String TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ARCHIVE_ID = "archive_id";
		
	public static final String[] TABLE_PACKET_QUEUE_ARCHIVE_ALL_COLUMNS = {TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ID, TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ARCHIVE_ID, TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ACTION, TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ADDRESS };
	/**
	 * All three text columns are NOT NULL, so ContentValues passed to the archive queue must
	 * supply action, address and archive_id. Otherwise SQLiteDatabase.insert returns -1 and no row
	 * is added.
	 */
	public static final String CREATE_TABLE_PACKET_QUEUE_ARCHIVE = "CREATE TABLE IF NOT EXISTS " + TABLE_PACKET_QUEUE_ARCHIVE + " (" + TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ACTION + " TEXT NOT NULL, " + 
    																													   TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ADDRESS + " TEXT NOT NULL, " + TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ARCHIVE_ID + " TEXT NOT NULL" + ");";
	

	
	private Context context;

	private static String DBNAME = "gero";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file to decide
	 * whether onUpgrade runs.
	 */
	private static int VERSION = 4;
	/**
	 * onUpgrade rebuilds the schema only when the stored version is at or below this value.
	 */
	private static int PREV_VERSION = 3;
	/**
	 * The connection opened in the constructor and shared by every query method of this class.
	 */
	private SQLiteDatabase mDB;

	static final String DROP_USERS = "DROP TABLE IF EXISTS users";
	static final String DROP_BUDDIES = "DROP TABLE IF EXISTS buddies";
	static final String DROP_MESSAGES = "DROP TABLE IF EXISTS messages";
	static final String DROP_UNREAD = "DROP TABLE IF EXISTS unread";
	static final String DROP_INDEX = "DROP TABLE IF EXISTS messages_user_index";
	/**
	 * Only dropSessionTable runs this statement; onUpgrade leaves the session table in place,
	 * which is why getSession checks whether it exists.
	 */
	static final String DROP_SESSION = "DROP TABLE IF EXISTS session";
	

	/**
	 * getWritableDatabase runs here on the calling thread, so constructing the helper performs the
	 * create or upgrade work and can block on disk I/O.
	 */
	public CTMDBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		this.context = context;
		mDB = getWritableDatabase();
	}

	/**
	 * Closes the connection held in mDB, which every query method here reads through.
	 */
	@Override
	public void close() {
		mDB.close();
	}
	
	/**
	 * Runs only when the database file does not exist yet; creation order does not matter because
	 * no table references another.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CONTACTS);
		db.execSQL(CREATE_TABLE_STATUS);
		db.execSQL(CREATE_TABLE_PACKET_QUEUE_ADD_DELETE);
		db.execSQL(CREATE_TABLE_PACKET_QUEUE_BLOCK_UNBLOCK);
		db.execSQL(CREATE_TABLE_MESSAGES);
		db.execSQL(CREATE_TABLE_PACKET_QUEUE_ARCHIVE);
	}
	
	/**
	 * A null selection returns every contact. Names sort case-insensitively ascending, and rows
	 * with a null name sort first, as SQLite places NULL first in ascending order.
	 */
	public Cursor getAllContacts(String selection, String[] selectionArgs) {
		return mDB.query(TABLE_CONTACTS, TABLE_CONTACT_ALL_COLUMNS, selection, selectionArgs, null, null, TABLE_CONTACT_COLUMN_NAME + " COLLATE NOCASE ASC ", null);
	}
	
	/**
	 * The id argument is matched against number, not _id. Since number is unique, the cursor holds
	 * zero or one row.
	 */
	public Cursor getContact(String id) {
		return mDB.query(TABLE_CONTACTS, TABLE_CONTACT_ALL_COLUMNS, TABLE_CONTACT_COLUMN_NUMBER + " = ? ", new String[]{id},  null, null, TABLE_CONTACT_COLUMN_NAME + " COLLATE NOCASE ASC ", null);
	}

	/**
	 * No ORDER BY is given, so rows come back in whatever order SQLite produces.
	 */
	public Cursor getAllStatuses() {
		return mDB.query(TABLE_STATUS, TABLE_STATUS_ALL_COLUMNS, null , null, null, null, null, null);
	}

	
	/**
	 * Matches on number; the replace-on-conflict rule keeps this to at most one row.
	 */
	public Cursor getStatus(String id) {
		return mDB.query(TABLE_STATUS, TABLE_STATUS_ALL_COLUMNS, TABLE_STATUS_COLUMN_NUMBER + " = ? ", new String[]{id},  null, null,null, null);
	}



	/**
	 * A database stored at version 3 or lower gets these old tables dropped and the current tables
	 * created. A table that survives the drops keeps its existing columns, because each CREATE
	 * uses IF NOT EXISTS.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= PREV_VERSION) {
			db.execSQL("DROP TABLE IF EXISTS users");
			db.execSQL("DROP TABLE IF EXISTS buddies");
			// messages must be dropped so that CREATE_TABLE_MESSAGES below builds it with the
			// current columns instead of skipping an existing table.
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("DROP TABLE IF EXISTS unread");
			db.execSQL("DROP TABLE IF EXISTS messages_user_index");
			
			
			db.execSQL(CREATE_TABLE_CONTACTS);
			db.execSQL(CREATE_TABLE_STATUS);
			db.execSQL(CREATE_TABLE_PACKET_QUEUE_ADD_DELETE);
			db.execSQL(CREATE_TABLE_PACKET_QUEUE_BLOCK_UNBLOCK);
			db.execSQL(CREATE_TABLE_MESSAGES);
			db.execSQL(CREATE_TABLE_PACKET_QUEUE_ARCHIVE);
		}
	}

	
	// One row per recipient with its latest message, unread count and last message status
	private static final String GET_CONVERSATION_QUERY = "SELECT " +   
			"a."+TABLE_CONTACT_ID+" AS "+TABLE_CONTACT_ID+", "+ 
			"a." + TABLE_MESSAGES_COLUMN_RECIPIENT + " AS " + TABLE_MESSAGES_COLUMN_RECIPIENT+", "+
			"a." + TABLE_MESSAGES_COLUMN_BODY + " AS "+TABLE_MESSAGES_COLUMN_BODY+", "+
			"a." + TABLE_MESSAGES_COLUMN_TIMESTAMP + " AS "+TABLE_MESSAGES_COLUMN_TIMESTAMP+", "+
			"(SELECT count(*) FROM " + TABLE_MESSAGES + " where "+ TABLE_MESSAGES_COLUMN_UNREAD + " = 1 and "+TABLE_MESSAGES_COLUMN_RECIPIENT +" = a."+TABLE_MESSAGES_COLUMN_RECIPIENT +") AS "+TABLE_MESSAGES_COLUMN_UNREAD_COUNT+", "+
			"(SELECT "+TABLE_MESSAGES_COLUMN_STATUS+" FROM "+ TABLE_MESSAGES+ " WHERE "+ TABLE_MESSAGES_COLUMN_RECIPIENT +" = a."+TABLE_MESSAGES_COLUMN_RECIPIENT+"  ORDER BY "+TABLE_MESSAGES_COLUMN_TIMESTAMP+" DESC LIMIT 1) AS "+TABLE_MESSAGES_COLUMN_LAST_MSG_STATUS+" "+
			"FROM "+TABLE_MESSAGES+" a WHERE a."+TABLE_CONTACT_ID+" = (SELECT "+TABLE_CONTACT_ID+" FROM "+TABLE_MESSAGES+" WHERE "+TABLE_MESSAGES_COLUMN_RECIPIENT+" = a."+TABLE_MESSAGES_COLUMN_RECIPIENT+" ORDER BY "+TABLE_MESSAGES_COLUMN_TIMESTAMP+" DESC LIMIT 1) GROUP BY " + TABLE_MESSAGES_COLUMN_RECIPIENT;
		
	/**
	 * For each recipient, the outer WHERE keeps only the row whose _id matches that recipient's
	 * newest message by timestamp. Correlated subqueries add the recipient's count of unread = 1
	 * rows and the status of its newest message. For example, messages at t=5 (unread) and t=9
	 * (read, status 2) give one row with the t=9 body, unread_count 1 and last_msg_status 2.
	 * Threads are then sorted newest first.
	 */
	public Cursor getAllMessageThreads() {
		return mDB.rawQuery(GET_CONVERSATION_QUERY + " ORDER BY "+TABLE_MESSAGES_COLUMN_TIMESTAMP +" DESC", null);
	}
	
	
	
	public Cursor getAllMessages(String selection, String[] selectionArgs, String orderby) {
		// A null or empty orderby falls back to oldest message first.
		return mDB.query(TABLE_MESSAGES, TABLE_MESSAGES_ALL_COLUMNS, selection, selectionArgs, null, null,( ( orderby !=null && orderby.length() != 0 ) ? orderby : TABLE_MESSAGES_COLUMN_TIMESTAMP+ " ASC"), null);
	}
	
	public Cursor getMessage(String id) {
		// Looks up by the msg_id text, not _id; msg_id is unique, so the cursor holds zero or one
		// row.
		return mDB.query(TABLE_MESSAGES, TABLE_MESSAGES_ALL_COLUMNS, TABLE_MESSAGES_COLUMN_MSG_ID+ " = ? ", new String[]{id},  null, null, null);
	}

	public Cursor getThread(String id) {
		// Returns every message for one recipient, with no ordering requested.
		return mDB.query(TABLE_MESSAGES, TABLE_MESSAGES_ALL_COLUMNS, TABLE_MESSAGES_COLUMN_RECIPIENT + " = ? ", new String[]{id},  null, null, null);
	}

	public int getUnreadCount() {
		// The count comes from the cursor row count over all recipients: three rows with unread =
		// 1 give 3.
		Cursor c = mDB.query(TABLE_MESSAGES, new String[] {TABLE_MESSAGES_COLUMN_UNREAD}, TABLE_MESSAGES_COLUMN_UNREAD + " = 1", null, null, null, null, null);
		c.moveToFirst();
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public Cursor getSession() {
		// Checking sqlite_master first lets a missing session table produce null instead of a
		// query error.
		String mSql ="SELECT name FROM sqlite_master WHERE type='table' AND name='session';";
	    Cursor mCursor=null;
		mCursor = mDB.rawQuery(mSql, null);
		boolean exists = mCursor.moveToFirst();
		mCursor.close();
		mCursor = null;
		if (exists) {
		 	try {
			 	// Reads user_id and password from the row with session_id 1. Any exception is
			 	// swallowed, leaving null. A returned cursor may be empty, so callers must check
			 	// moveToFirst results as well as null, and close it.
			 	mCursor = mDB.query(true, DATABASE_SESSION_TABLE, 
			 			new String[] { 
			 				"user_id", "password"}, 
		                 "session_id = 1", null, null, null, null, null); 
				if (mCursor != null ) mCursor.moveToFirst();	
		 	} catch (Exception e) {
		 	}
			return mCursor;
		}
		return null;
	}

	static final String DATABASE_SESSION_TABLE = "session";
	/**
	 * After this runs, getSession returns null, because the sqlite_master check no longer finds
	 * the table.
	 */
	public void dropSessionTable() {
		mDB.execSQL(DROP_SESSION);
	}
	
}
