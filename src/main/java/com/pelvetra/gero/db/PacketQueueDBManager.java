/*
 * Feeds the three CTMDBHelper queue tables as first-in first-out work lists. Callers enqueue rows
 * singly or in arrays, read the oldest rows in batches of at most BATCH_SIZE by ascending _id, and
 * after processing delete that many oldest rows with the matching delete method. Each read and its
 * delete must use the same filter, so the rows removed are the rows that were read; for the
 * block/unblock table, the blocking and unblocking pairs each filter on is_blocked. getInstance
 * hands out one shared manager built on the application context, while the public constructor
 * creates an independent helper.
 */
package com.pelvetra.gero.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PacketQueueDBManager {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static PacketQueueDBManager INSTANCE = null;
	/**
	 * Caps the rows each batch read returns. Delete methods take their size from the caller, so
	 * passing the read cursor's getCount removes exactly those rows: AUTOINCREMENT ids only grow,
	 * so rows queued meanwhile sort after them.
	 */
	private static int BATCH_SIZE = 100;
	private CTMDBHelper mDBH = null;
	
	public PacketQueueDBManager(Context c) {
		// CTMDBHelper opens the database in its constructor, so building a manager blocks on disk
		// I/O.
		mDBH = new CTMDBHelper(c);
	}
	
	/**
	 * Synchronized so two threads cannot each create an instance; the application context keeps
	 * the singleton from holding a shorter-lived context.
	 */
	public static synchronized PacketQueueDBManager getInstance(Context c) {
		if (INSTANCE == null) {
			INSTANCE = new PacketQueueDBManager(c.getApplicationContext());
		}
		return INSTANCE;
	}
	
	
	public SQLiteDatabase getDatabase() {
		// SQLiteOpenHelper caches the open database, so repeated calls return the same connection
		// while it stays open.
		return mDBH.getWritableDatabase();
	}
	
	/*********************************************
	 * Add/Delete queue table i/o 
	 *********************************************/
	
	
	public void addContactToAddDeleteQueueTable(String name, String number, boolean isFavorite, boolean isAdd) {
		ContentValues value = new ContentValues();
		value.put(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NAME, name);
		value.put(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NUMBER, number);
		value.put(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_IS_FAVORITE, (isFavorite) ? 1: 0);
		// Booleans become 1 or 0 and the add flag becomes the add or delete string. number must be
		// non-null, or the NOT NULL column makes the insert fail.
		value.put(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_TYPE, (isAdd) ? CTMDBHelper.PACKET_QUEUE_TYPE_ADD :CTMDBHelper.PACKET_QUEUE_TYPE_DELETE);
		addContactToAddDeleteQueueTable(value);
	}
	
	public void addContactToAddDeleteQueueTable(ContentValues value) {
		// The insert result is ignored, so a row rejected by a constraint is dropped without
		// notice.
		getDatabase().insert(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE, null, value);
	}
	
	public void addContactsToAddDeleteQueueTable(ContentValues[] value) {
		SQLiteDatabase db = getDatabase();
		// One transaction commits all rows at once instead of once per row. SQLiteDatabase.insert
		// returns -1 rather than throwing on a constraint failure, so a bad entry is skipped and
		// the rest still commit.
		db.beginTransaction();
		for (ContentValues v : value) {
			if (v != null )db.insert(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE, null, v);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public Cursor getAllContactsInAddDeleteQueue() {
		SQLiteDatabase db = getDatabase();
		return db.query(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE, 
				CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_ALL_COLUMNS, null, null, null, null, null);
	}
	
	public Cursor getBatchFromAddDeleteQueue() {
		// SELECT * returns columns in table declaration order: _id, name, number, is_favorite,
		// type. Readers should look up columns by name.
		String query = "SELECT * FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE+" ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_ID+" ASC LIMIT "+BATCH_SIZE;
		SQLiteDatabase db = getDatabase();
		return db.rawQuery(query, null);
	}
	
	
	/*********************************************
	 * Block/Unblock queue table i/o 
	 *********************************************/
	public Cursor getBatchFromBlockUnblockQueue() {
		String query = "SELECT * FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" ASC LIMIT "+BATCH_SIZE;
		SQLiteDatabase db = getDatabase();
		return db.rawQuery(query, null);
	}
	
	public Cursor getNextBatchForBlocking() {
		// Returns only rows queued for blocking (is_blocked = 1); pair it with
		// deleteBlockingBatchFromBlockUnblockQueue.
		String query = "SELECT * FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" WHERE "+CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_IS_BLOCKED+" = 1 ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" ASC LIMIT "+BATCH_SIZE;
		SQLiteDatabase db = getDatabase();
		return db.rawQuery(query, null);
	}
	
	public Cursor getNextBatchForUnblocking() {
		String query = "SELECT * FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" WHERE "+CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_IS_BLOCKED+" = 0  ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" ASC LIMIT "+BATCH_SIZE;
		SQLiteDatabase db = getDatabase();
		return db.rawQuery(query, null);
	}

	/*********************************************
	 * Archive queue table i/o
	 *********************************************/
	
	public Cursor getNextBatchForArchiving() {
		// With SELECT *, archive_id is the last column, after action and address, unlike the
		// ALL_COLUMNS order.
		String query = "SELECT * FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE+" ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ID+" ASC LIMIT "+BATCH_SIZE;
		SQLiteDatabase db = getDatabase();
		return db.rawQuery(query, null);
	}
	
	public void addContactToBlockUnblockQueueTable(String name, String number, boolean isBlocked) {
		ContentValues value = new ContentValues();
		value.put(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NAME, name);
		value.put(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NUMBER, number);
		value.put(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_IS_BLOCKED, (isBlocked) ? 1: 0);
		addContactToBlockUnblockQueueTable(value);
	}
	
	public void addContactToBlockUnblockQueueTable(ContentValues value) {
		getDatabase().insert(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK, null, value);
	}
	
	public void addContactsToBlockUnblockQueueTable(ContentValues[] value) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		for (ContentValues v : value) {
			db.insert(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK, null, v);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public void addItemToArchiveQueue(ContentValues value) {
		getDatabase().insert(CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE, null, value);
	}

	public void addItemsToArchiveQueue(ContentValues[] value) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		for (ContentValues v : value) {
			db.insert(CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE, null, v);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public Cursor getAllContactsInBlockUnblockQueue() {
		SQLiteDatabase db = getDatabase();
		return db.query(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK, 
				CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_ALL_COLUMNS, null, null, null, null, null);
	}
	
	
	/*********************************************
	 * DELETE NUMBERS queue table i/o 
	 *********************************************/	
	public void deleteNumberFromAddDeleteQueue(String number) {
		// Removes every queued row for the number, both add and delete entries.
		getDatabase().delete(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE, CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_NUMBER+" = ?", new String[]{number});
	}

	public void deleteNumberFromBlockUnblockQueue(String number) {
		getDatabase().delete(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK, CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_NUMBER+" = ?", new String[]{number});
	}
	
	
	/*********************************************
	 * DELETE IDs queue table i/o 
	 *********************************************/
	public void deleteIdFromAddDeleteQueue(String id) {
		// The id string is converted for comparison because _id has INTEGER affinity, so "5"
		// matches row 5.
		getDatabase().delete(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE, CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_ID+" = ?", new String[]{id});
	}

	public void deleteIdFromBlockUnblockQueue(String id) {
		getDatabase().delete(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK, CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" = ?", new String[]{id});
	}
	
	
	/*********************************************
	 * DELETE BATCH from queue table i/o 
	 *********************************************/
	public void deleteBatchFromAddDeleteQueue(int size) {
		SQLiteDatabase db = getDatabase();
		// With 250 queued rows and size 100, the 100 lowest ids are removed. A size above the row
		// count empties the table, and a negative size does too, because SQLite treats a negative
		// LIMIT as no limit.
		String query = "DELETE FROM "+CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE+" WHERE "+ CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_ID +" IN (SELECT "+ CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_ID+" FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE+" ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE_COLUMN_ID+" ASC LIMIT "+size+")";
		db.beginTransaction();
		// try/finally guarantees endTransaction runs; if execSQL throws, the transaction rolls
		// back and the exception propagates.
		try {
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteBatchFromBlockUnblockQueue(int size) {
		SQLiteDatabase db = getDatabase();
		String query = "DELETE FROM "+CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" WHERE "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID +" IN (SELECT "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" ASC LIMIT "+size+")";
		db.beginTransaction();
		try {
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void deleteBatchFromArchiveQueue(int size) {
		SQLiteDatabase db = getDatabase();
		String query = "DELETE FROM "+CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE+" WHERE "+ CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ID +" IN (SELECT "+ CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ID+" FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE+" ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE_COLUMN_ID+" ASC LIMIT "+size+")";
		db.beginTransaction();
		try {
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
		
	public void deleteBlockingBatchFromBlockUnblockQueue(int size) {
		SQLiteDatabase db = getDatabase();
		// The is_blocked = 1 filter in the subquery spares interleaved unblock rows: with ids 1
		// block, 2 unblock, 3 block and size 2, rows 1 and 3 are deleted.
		String query = "DELETE FROM "+CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" WHERE "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID +" IN (SELECT "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" WHERE "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_IS_BLOCKED +" = 1  ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" ASC LIMIT "+size+")";
		db.beginTransaction();
		try {
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	public void deleteUnblockingBatchFromBlockUnblockQueue(int size) {
		SQLiteDatabase db = getDatabase();
		// Mirror of the blocking delete; only is_blocked = 0 rows are counted toward size.
		String query = "DELETE FROM "+CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" WHERE "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID +" IN (SELECT "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" FROM "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK+" WHERE "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_IS_BLOCKED +" = 0  ORDER BY "+ CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK_COLUMN_ID+" ASC LIMIT "+size+")";
		db.beginTransaction();
		try {
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/*********************************************
	 * DELETE ALL from queue table i/o 
	 *********************************************/
	public void emptyAddDeleteQueue() {
		// New rows still get higher ids afterwards, because AUTOINCREMENT remembers the largest id
		// used.
		getDatabase().delete(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE, null, null);
	}

	public void emptyBlockUnblockQueue() {
		getDatabase().delete(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK, null, null);
	}
	
	public void purgeQueueTables() {
		SQLiteDatabase db = getDatabase();
		// All three queues are cleared in a single transaction, so the deletions commit together.
		db.beginTransaction();
		db.delete(CTMDBHelper.TABLE_PACKET_QUEUE_BLOCK_UNBLOCK, null, null);
		db.delete(CTMDBHelper.TABLE_PACKET_QUEUE_ADD_DELETE, null, null);
		db.delete(CTMDBHelper.TABLE_PACKET_QUEUE_ARCHIVE, null, null);
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

}
