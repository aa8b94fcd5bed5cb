/*
 * Queues outgoing change packets (add/delete, block, mute, archive, group) as rows in
 * ChatDbHelper's queue tables and hands them out oldest first. Producers insert ContentValues
 * rows. A sender reads a batch with a query method and then removes the same number of oldest
 * matching rows through deleteOldest. Group packets move one at a time, through
 * queryOldestGroupPacket and removeOldestGroupPacket. leaveGroup cancels a still-pending create
 * instead of queueing a leave.
 */
package com.pelvetra.gero.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

public final class PacketQueueManager {
  private static PacketQueueManager instance = null;
  /**
   * Shared ChatDbHelper; every method asks it for the writable database.
   */
  public ChatDbHelper dbHelper = null;
  public static int minCount = 1;
  /**
   * Maximum number of rows one query method returns, passed as the LIMIT string "100".
   */
  public static int batchLimit = 100;
  
  private PacketQueueManager(Context context) {
    dbHelper = ChatDbHelper.getInstance(context);
  }
  
  /**
   * Synchronized so concurrent first calls build one manager, which holds the application
   * context's helper.
   */
  public synchronized static PacketQueueManager getInstance(Context context) {
    if (instance == null) {
      instance = new PacketQueueManager(context.getApplicationContext());
    }
    
    return instance;
  }
 
  /**
   * Deletes the lowest-_id group packet, the same row queryOldestGroupPacket returns; an empty
   * queue deletes nothing. The finally block ends the transaction even when the delete throws.
   */
  public final void removeOldestGroupPacket () {
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    
    database.beginTransaction();
    try {
      database.execSQL(
          "DELETE FROM group_packet_queue WHERE _id IN (SELECT _id " + 
          " FROM group_packet_queue ORDER BY _id ASC LIMIT 1)"
      );
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
  
  /**
   * number and type are NOT NULL, so values missing either make insert return -1.
   */
  public final void addDeletePacket(ContentValues contentValue) {
    dbHelper.getWritableDatabase().insert("add_delete_packet_queue", null, contentValue);
  }
  
  /**
   * If the group's create packet has not been sent yet, both packets are dropped; otherwise a
   * leave packet is queued.
   */
  public final void leaveGroup(String groupId) {
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    
    Cursor groupCursor = database.query(
      "group_packet_queue", 
      GroupPacketQueueColumns.COLUMNS, 
      "group_id = ? AND action = ?", 
      new String[] { groupId, "create" },
      null, 
      null, 
      null
    );
    
    // we do a cleaner approach here. if the group leave and group create action occurred before a successful sync
    // we will cancel both packets from the packet queue.
    if (groupCursor.moveToFirst()) {
      // group_id is unique in this table, so this removes the one pending create packet, and the
      // server receives neither create nor leave.
      dbHelper.getWritableDatabase().delete("group_packet_queue", "group_id = ?", new String[] { groupId });
    } else {
      // Because group_id is UNIQUE ON CONFLICT REPLACE, this leave replaces any other pending
      // packet for the group and moves it to the back of the queue.
      ContentValues groupQueue = new ContentValues();
      groupQueue.put("action", "leave");
      groupQueue.put("group_id", groupId);
      groupQueue.put("timestamp", new Date().getTime());
      
      queueGroupPacket(groupQueue);
    }
    
    groupCursor.close();
  }
  
  /**
   * is_blocked is stored as 1 or 0 to match the "1" and "0" filters in the query and delete
   * methods.
   */
  public final void queueBlockPacket(
      String name,
      String number,
      boolean isBlocked
  ) {
    ContentValues blockPacket = new ContentValues();

    blockPacket.put("name", name);
    blockPacket.put("number", number);
    blockPacket.put("is_blocked", isBlocked ? 1 : 0);
    
    dbHelper.getWritableDatabase().insert("block_unblock_packet_queue", null, blockPacket);
  }
  
  /**
   * is_muted is stored as 1 or 0, matching the filters in queryMutePackets and deleteMutePackets.
   */
  public final void queueMute(String name, String number, boolean isMuted) {
    ContentValues mutePacket = new ContentValues();
    mutePacket.put("name", name);
    mutePacket.put("number", number);
    mutePacket.put("is_muted", isMuted ? 1 : 0);
    dbHelper.getWritableDatabase().insert("mute_unmute_packet_queue", null, mutePacket);
  }
  
  /**
   * All inserts share one transaction and null entries are skipped; an empty array commits
   * nothing.
   */
  public final void addDeletePackets(ContentValues values[]) {
    SQLiteDatabase database = dbHelper.getWritableDatabase();

    database.beginTransaction();
    
    for (ContentValues contentValues : values) {
      if (contentValues != null) {
        database.insert("add_delete_packet_queue", null, contentValues);
      }
    }
    
    database.setTransactionSuccessful();
    database.endTransaction();
  }
  
  public final void queueArchivePacket(ContentValues packet) {
    dbHelper.getWritableDatabase().insert("archive_packet_queue", null, packet);
  }
  
  /**
   * Logs each new row id, which insert reports as -1 when a row fails.
   */
  public final void queueArchivePackets(ContentValues packets[]) {
    SQLiteDatabase database = dbHelper.getWritableDatabase();

    database.beginTransaction();
    
    for (ContentValues contentValues : packets) {
      if (contentValues != null) {
        long t = database.insert("archive_packet_queue", null, contentValues);
        Log.d(".db.PacketQueueDBManager", "inserted into packet queue = " + t);
      }
    }
    
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  /**
   * The query* methods return at most batchLimit rows, oldest first; after a batch is sent, the
   * matching delete* method is given the number of rows read and removes those oldest rows. A
   * negative count empties the queue.
   */
  public final Cursor queryAddDeletePackets() {
    return dbHelper.getWritableDatabase().query("add_delete_packet_queue", ChatDbHelper.ADD_DELETE_PACKET_COLUMNS,
        null, null, null, null, "_id ASC", Integer.toString(batchLimit));
  }

  public final Cursor queryBlockedPackets() {
    // Blocked and unblocked packets share one table; the flag filter lets each kind be read and
    // deleted on its own.
    return dbHelper.getWritableDatabase().query("block_unblock_packet_queue", ChatDbHelper.BLOCK_UNBLOCK_COLUMNS,
        "is_blocked = ?", new String[] { "1" }, null, null, "_id ASC", Integer.toString(batchLimit));
  }

  public final Cursor queryUnblockedPackets() {
    return dbHelper.getWritableDatabase().query("block_unblock_packet_queue", ChatDbHelper.BLOCK_UNBLOCK_COLUMNS,
        "is_blocked = ?", new String[] { "0" }, null, null, "_id ASC", Integer.toString(batchLimit));
  }

  public final Cursor queryMutePackets(boolean isMuted) {
    return dbHelper.getWritableDatabase().query("mute_unmute_packet_queue", ChatDbHelper.MUTE_UNMUTE_COLUMNS,
        "is_muted = ?", new String[] { isMuted ? "1" : "0" }, null, null, "_id ASC", Integer.toString(batchLimit));
  }

  public final Cursor queryArchivePackets() {
    return dbHelper.getWritableDatabase().query("archive_packet_queue", ChatDbHelper.ARCHIVE_PACKET_COLUMNS,
        null, null, null, null, "_id ASC", Integer.toString(batchLimit));
  }

  /**
   * Returns only the single oldest group packet, so group packets are sent one at a time.
   */
  public final Cursor queryOldestGroupPacket() {
    return dbHelper.getWritableDatabase().query("group_packet_queue", GroupPacketQueueColumns.COLUMNS,
        null, null, null, null, "_id ASC", "1");
  }

  public final void deleteAddDeletePackets(int count) {
    deleteOldest("add_delete_packet_queue", null, new String[] { Integer.toString(count) });
  }

  public final void deleteBlockedPackets(int count) {
    // For count 5 this binds ("1", "5"): the five oldest rows with is_blocked = 1 are deleted.
    deleteOldest("block_unblock_packet_queue", "is_blocked = ?", new String[] { "1", Integer.toString(count) });
  }

  public final void deleteUnblockedPackets(int count) {
    deleteOldest("block_unblock_packet_queue", "is_blocked = ?", new String[] { "0", Integer.toString(count) });
  }

  public final void deleteMutePackets(boolean isMuted, int count) {
    deleteOldest("mute_unmute_packet_queue", "is_muted = ?", new String[] { isMuted ? "1" : "0", Integer.toString(count) });
  }

  public final void deleteArchivePackets(int count) {
    deleteOldest("archive_packet_queue", null, new String[] { Integer.toString(count) });
  }

  // args holds the values of where's ? parameters, then the count.
  private void deleteOldest(String table, String where, String[] args) {
    dbHelper.getWritableDatabase().delete(table,
        "_id IN (SELECT _id FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY _id ASC LIMIT ?)", args);
  }

  /**
   * Missing group_id or timestamp makes insert return -1; a packet for a group that already has
   * one pending replaces it.
   */
  public final void queueGroupPacket(ContentValues contentValue) {
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    Log.d(".db.PacketQueueDBManager", "adflnbasdfasdfas  = " + contentValue.getAsString("participants"));
    long i = database.insert("group_packet_queue", null, contentValue);
    Log.d(".db.PacketQueueDBManager", "inserted = " + i);
  }
}
