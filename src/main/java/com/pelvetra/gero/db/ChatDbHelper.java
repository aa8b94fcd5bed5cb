/*
 * Owns the app's single SQLite database through a synchronized singleton that is bound to the
 * application context. The constructor opens the database and stores it in the public database
 * field, which the read methods use. onCreate builds the contact, status, message, thread, group
 * and packet-queue tables in one pass. onUpgrade runs independent version checks in order, each
 * adding only what the stored schema lacks. During the group upgrade, rebuildThreads derives one
 * thread row per recipient from the messages table. The read methods return cursors for the caller
 * to close, and getRecipientInfo merges real contact rows with placeholder rows for unknown
 * numbers.
 */
package com.pelvetra.gero.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class ChatDbHelper extends SQLiteOpenHelper {
  /**
   * Name of the SQLite file given to SQLiteOpenHelper; a different name makes the helper build a
   * new database through onCreate instead of upgrading this one.
   */
  private static String databaseName = "gero";
  /**
   * The one shared helper; getInstance sets it and close clears it, so the next getInstance builds
   * a fresh helper.
   */
  private static ChatDbHelper instance = null;
  
  // database versions
  private static int groupColumnVersion = 6;
  /**
   * onUpgrade adds messages.message_type only when the stored version is exactly this value; older
   * stores get the column from the legacy DDL.
   */
  private static int messageTypeVersion = 4;
  /**
   * Only a store at exactly this version has the separate thread time table that onUpgrade
   * migrates into thread columns.
   */
  private static int threadTimeVersion = 7;
  private static int currentVersion = 9;
  /**
   * Stores below this version lack contact.is_muted and the mute queue table; a store at 8 runs
   * only that branch.
   */
  private static int muteVersion = 9;
  /**
   * A store at exactly this version resets the key_last_timestamp preference again, after the
   * group branch has already run for it.
   */
  private static int timestampResetVersion = 5;
  /**
   * Passed to SQLiteOpenHelper; when it exceeds the version recorded in the file, onUpgrade runs
   * with the recorded value as oldVersion, so a schema change needs a higher number here and a
   * matching branch.
   */
  private static int databaseVersion = currentVersion;
  /**
   * Stores at or below this version have their old tables dropped and the whole schema recreated,
   * which discards their stored messages.
   */
  private static int legacyVersion = 3;
  
  /**
   * Opened once in the constructor; getSession, dropSessionTable, the status queries and
   * getRecipientInfo all run on it, and close closes it.
   */
  public SQLiteDatabase database;
  /**
   * Application context from getInstance, used for Preferences and for MessageThread lookups.
   */
  private Context appContext;

  /**
   * Order matters: getRecipientInfo adds placeholder rows with exactly these six values in this
   * order.
   */
  public static final String[] CONTACT_COLUMNS = new String[] {
    "_id", "name", "number", "is_blocked", "is_favorite", "photo_uri"
  };
  
  public static final String[] STATUS_COLUMNS = new String[] {
    "number", "status", "album_art_uri", "title", "artist", "genre", "preview_uri", "store_uri"
  };
  
  public static final String[] ADD_DELETE_PACKET_COLUMNS = new String[] {
    "_id", "name", "number", "is_favorite", "type"
  };
  
  public static final String[] BLOCK_UNBLOCK_COLUMNS = new String[] {
    "_id", "name", "number", "is_blocked"
  };
  
  public static final String[] MUTE_UNMUTE_COLUMNS = new String[] {
    "_id", "name", "number", "is_muted"
  };
  
  /**
   * onCreate and the mute upgrade branch both use this statement, so the two build an identical
   * table; IF NOT EXISTS makes a repeat run do nothing.
   */
  private static final String MUTE_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS mute_unmute_packet_queue " +
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT NOT NULL, is_muted INTEGER NOT NULL)";
  
  public static final String[] ARCHIVE_PACKET_COLUMNS = new String[] {
    "_id", "archive_id", "action", "address"
  };

  public static final String[] THREAD_SUMMARY_COLUMNS = new String[] {
      "recipient", "body", "timestamp", "unread_count"
  };

  public static final String[] MESSAGE_COLUMNS = new String[] {
    "_id", "msg_id", "recipient", "body", "status", "unread", "timestamp", "type", "message_type", "is_group"
  };
  
  /**
   * Calling getReadableDatabase here opens the file, so onCreate or onUpgrade runs inside the
   * first getInstance call.
   */
  private ChatDbHelper(Context context) {
    super(context, databaseName, null, databaseVersion);
    this.appContext = context;
    this.database = this.getReadableDatabase();
  }

  /**
   * Synchronized so that concurrent first calls build only one helper; the helper stores
   * context.getApplicationContext(), not the caller's context.
   */
  public static synchronized ChatDbHelper getInstance(Context context) {
    if (instance == null) {
       instance = new ChatDbHelper(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Fills the thread table with one row per recipient of the messages table.
   */
  private void rebuildThreads(SQLiteDatabase db) {
    // The user id is the sender written for threads whose newest message has type 0; when the
    // preference is unset, the default is used.
    Preferences preferences = Preferences.getInstance(appContext);
    String userId = preferences.getString("key_ctm_userId", "");
    
    // For each recipient, the outer WHERE keeps only the row whose _id is that recipient's newest
    // message by timestamp. The subqueries add the count of unread = 1 rows and the newest row's
    // status. Example: messages to X at times 10 (unread) and 20 (read, status 3) give the time-20
    // row, unread_count 1 and last_msg_status 3.
    String query = 
      "SELECT a._id AS _id, " +
      "a.recipient AS recipient, " +
      "a.msg_id AS msg_id, " + 
      "a.body AS body, " +
      "a.message_type AS message_type, " +
      "a.type AS type, " + 
      "a.is_group AS is_group, " +
      "a.status AS status, " +
      "a.unread AS unread, " +
      "a.timestamp AS timestamp, " +
      "(SELECT count(*) FROM messages where unread = 1 and recipient = a.recipient) AS unread_count, " + 
      "(SELECT status FROM messages WHERE recipient = a.recipient " +
      " ORDER BY timestamp DESC LIMIT 1) AS last_msg_status " +
      "FROM messages a " +
      "WHERE a._id = (SELECT _id FROM messages WHERE recipient = a.recipient " +
      " ORDER BY timestamp DESC LIMIT 1) " +
      "GROUP BY recipient " +  
      "ORDER BY timestamp DESC";

    Cursor c = db.rawQuery(query, null);

    String recipient = "";
    String body ="";    
    long timestamp = 0;    
    int type = 0;
    int messageType = 0;
    int unreadCount = 0;
    int status = 0;
    int isGroup = 0;
    String msgId = "";
    String lastMsgStatus = "";
    
    // An empty messages table yields no rows, so no thread rows are inserted.
    if (c != null && c.moveToFirst()) {
      do {
        // build conversation object
        msgId = c.getString(c.getColumnIndex("msg_id"));
        recipient = c.getString(c.getColumnIndex("recipient"));
        body = c.getString(c.getColumnIndex("body"));
        messageType = c.getInt(c.getColumnIndex("message_type"));
        type = c.getInt(c.getColumnIndex("type"));
        
        // message type 1 is a voice message
        if (messageType == 1) {
          Log.d(".db.CTMDBHelper", "voice message what " + recipient);
          // The thread preview shows this label instead of the stored body.
          body = "Voice message";
        }
        
        timestamp = c.getLong(c.getColumnIndex("timestamp"));
        unreadCount = c.getInt(c.getColumnIndex("unread_count"));
        isGroup = c.getInt(c.getColumnIndex("is_group"));
        
        // statuses 3 and 6 are reported as failed
        status = c.getInt(c.getColumnIndex("last_msg_status"));
        if (status == 3 || status == 6) {
          lastMsgStatus = "failed";
        } else {
          lastMsgStatus = "none";
        }
        
        // A recipient containing commas names several members; for example, "111,222" splits into
        // two and becomes a broadcast thread.
        String[] members = recipient.split(",");
        
        // type 0 is a message sent by this user
        Conversation conversation = new Conversation(
                    msgId,
                    body,
                    type == 0 ? userId : recipient
          );
        
        ContentValues values = new ContentValues();

        // set values
        if (members.length > 1) {
          values.put("thread_type", "broadcast");
        } else {
          values.put("thread_type", "p2p");
        }

        // thread_id is UNIQUE ON CONFLICT REPLACE, but GROUP BY already yields one row per
        // recipient, so each insert adds a new thread.
        values.put("thread_id", recipient);
        values.put("timestamp", timestamp);
        // last_message holds the JSON that JsonUtil builds from the Conversation's fields rather
        // than the plain body.
        values.put("last_message", JsonUtil.messageFieldsToJson(conversation.name, conversation.message, conversation.number));
        values.put("unread_count", unreadCount);
        values.put("last_message_status", lastMsgStatus);
        
        // SQLiteDatabase.insert reports a failed row by returning -1, so a bad row is skipped
        // without stopping the loop.
        db.insert("thread", null, values);
      } 
      while (c.moveToNext());
    }
    if (c != null) {
      c.close();
    }
  }

  
  /**
   * Returns null when no session table exists, for example after dropSessionTable. Otherwise it
   * returns a distinct cursor over user_id and password for session_id 1, already moved to its
   * first row; the caller closes it.
   */
  public final Cursor getSession() {
    Cursor result = null;
    
    // Checking sqlite_master first avoids querying a table that may not exist.
    Cursor tableExistsQuery = database.rawQuery(
        "SELECT name FROM sqlite_master WHERE type='table' AND name='session';",
        null
    );
    
    if ( tableExistsQuery.moveToFirst() ) {
      try {
        result = database.query(true, "session", new String[] {
                        "user_id","password" 
                      }, 
                      "session_id = 1", 
                      null, 
                      null, 
                      null, 
                      null, 
                      null);
      
        if (result != null) {
          try {
            result.moveToFirst();
          } catch (Exception e) {
            // ok, just leave result alone for now
          }
        }
      } catch (Exception e) {
        // the session query failed, hand back the table check cursor
        result = tableExistsQuery;
      }
    }
    // The check cursor is closed unless it is the one being returned.
    if (result != tableExistsQuery) {
      tableExistsQuery.close();
    }
    
    return result;
  }

  /**
   * Drops the legacy session table once its credentials have been taken over; getSession then
   * returns null.
   */
  public final void dropSessionTable() {
    database.execSQL("DROP TABLE IF EXISTS session");
  }

  /** Every status row (model/StatusContentProvider). */
  public final Cursor getStatuses() {
    return database.query("status", STATUS_COLUMNS, null, null, null, null, null);
  }

  /** The status row of one number (model/StatusContentProvider). */
  public final Cursor getStatusByNumber(String number) {
    return database.query("status", STATUS_COLUMNS, "number = ?", new String[] { number }, null, null, null);
  }
  
  /**
   * Returns a CONTACT_COLUMNS cursor: first a placeholder row for each requested number that has
   * no contact row, then the matching contacts sorted by name, ignoring case. Any exception yields
   * null.
   */
  public final Cursor getRecipientInfo(String address) {
    Cursor contact = null;
    String where;
    int i;
    int counter = 1;
    
    Log.d(".db.CTMDBHelper", "getRecipientInfo = " + address);

    try {
      MessageThread localThread = MessageThread.getThread(appContext, address);
      String[] recipients;
      
      // For a group thread, the participant list replaces the address as the set of numbers to
      // look up.
      if (localThread != null && "group".equals(localThread.threadType)) {
        String participants = localThread.getParticipantList();
        recipients = participants.split(",");
      } else {
        // if thread found and thread is a group, get the participant list. otherwise, just return the recipient pid ( mobile number )
        recipients = address.split(",");
      }
      // query the contact of for the recipient
      where = "(";
      // Builds one placeholder per number, so three recipients give "(?,?,?)", bound to the
      // recipients array rather than pasted into the SQL.
      for (i = 0; i < recipients.length; i++) {
        where += "?,";
      }
      where = where.substring(0, where.length() - 1) + ")";
      
      contact = database.query("contact", 
               CONTACT_COLUMNS, 
               "number in " + where, 
               recipients, 
               "", 
               "", 
               "name  COLLATE NOCASE ASC");

      // The list starts with every requested number; each contact row found removes one matching
      // occurrence, so only numbers without a contact remain.
      ArrayList<String> nameCheckSet = new ArrayList<String>(Arrays.asList(recipients));
      Log.d(".db.CTMDBHelper", "existing = " + contact);
      
      if (contact != null) {
        while (contact.moveToNext()) {
          nameCheckSet.remove(contact.getString(contact.getColumnIndex("number")));
        }
      }

      if (nameCheckSet.size() > 0) {
        // Placeholder rows get negative _id values, which AUTOINCREMENT keys never take, along
        // with an empty name, 0 for blocked and favorite, and no photo. Example: "222,111" with
        // only 222 saved gives ("-1", "", "111", "0", "0", "") ahead of 222's row.
        MatrixCursor additionalContact = new MatrixCursor(CONTACT_COLUMNS);
        
        // Sorting as strings makes the placeholder ids follow ascending number order.
        Collections.sort(nameCheckSet);
        for (String string : nameCheckSet) {
          // Null or empty entries, such as those left by a trailing comma, get no row and use up
          // no id.
          if (string != null && string.length() > 0) {
            additionalContact.addRow(new String[] {
                "-" + counter,
                "", 
                string,
                "0",
                "0",
                ""
            });
            
            counter++;
          }
        }
        
        // The removal loop left contact past its last row, so it is rewound before merging.
        contact.moveToFirst();
        Cursor cursors[] = new Cursor[] {additionalContact, contact};
        
        contact = new MergeCursor(cursors);
      } else {
        if (contact != null) {
          contact.moveToFirst();
        }
      }
    } catch( Exception e ) {
      // Failures in the thread lookup or the query both end here and make the method return null.
      Log.d(".db.CTMDBHelper", "exception occurred");
      e.printStackTrace();
      contact = null;
    }
    
    return contact;
  }

  
  @Override
  public final void close() {
    // The null check makes a second close do nothing; clearing instance lets getInstance reopen
    // the database.
    if (instance != null) {
      super.close();
      database.close();
      instance = null;
    }
  }

  /**
   * Fresh-install schema. The same DDL is repeated in the legacy and group upgrade branches, so a
   * column change must be made in every copy (is_muted and the mute queue: the last branch).
   */
  @Override
  public final void onCreate(SQLiteDatabase db) {
    // number is UNIQUE with the default conflict action, so inserting an existing number fails
    // instead of replacing the row.
    db.execSQL(
    "CREATE TABLE IF NOT EXISTS " +
      "contact " + 
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "name TEXT, " +
      "number TEXT NOT NULL UNIQUE, " + 
      "photo_uri TEXT, " +
      "is_blocked INTEGER, " +
      "is_favorite INTEGER, " +
      "is_muted INTEGER " +
      ");" 
    );
    
    // A status written for an existing number replaces the old row through ON CONFLICT REPLACE.
    db.execSQL(
    "CREATE TABLE IF NOT EXISTS " +
      "status " + 
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "number TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
      "status TEXT, " + 
      "album_art_uri TEXT, " +
      "title TEXT, " +
      "artist TEXT, " +
      "genre TEXT, " +
      "preview_uri TEXT, " +
      "store_uri TEXT " +
      ");" 
    );
    
    db.execSQL(
    "CREATE TABLE IF NOT EXISTS " +
      "add_delete_packet_queue " + 
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "name TEXT, " +
      "number TEXT NOT NULL, " + 
      "is_favorite INTEGER, " +
      "type TEXT NOT NULL" +
      ");" 
    );
    
    db.execSQL(
    "CREATE TABLE IF NOT EXISTS " +
      "block_unblock_packet_queue " + 
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "name TEXT, " +
      "number TEXT NOT NULL, " + 
      "is_blocked INTEGER NOT NULL" +
      ");" 
    );
    
    db.execSQL(MUTE_QUEUE_TABLE);
    
    // A message with an existing msg_id replaces the stored row, and a missing timestamp makes the
    // insert fail.
    db.execSQL(
    "CREATE TABLE IF NOT EXISTS " +
      "messages " + 
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "msg_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
      "recipient TEXT NOT NULL, " + 
      "body TEXT, " +
      "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
      "type INTEGER NOT NULL, " +
      "status INTEGER NOT NULL, " +
      "message_type INTEGER NOT NULL DEFAULT 0, " +
      "is_group INTEGER NOT NULL DEFAULT 0, " +
      "unread INTEGER NOT NULL " +
      "); " 
    );
    
    db.execSQL(
    "CREATE TABLE IF NOT EXISTS " +
      "archive_packet_queue " + 
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "action TEXT NOT NULL, " +
      "address TEXT NOT NULL, " + 
      "archive_id TEXT NOT NULL" +
      ");" 
    );

    // New installs get payload, latest_time and server_time here; older thread tables receive them
    // in the version-7 branch.
    db.execSQL(
        "CREATE TABLE IF NOT EXISTS " +
        "thread" +
        " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "thread_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
        "thread_type TEXT NOT NULL DEFAULT 'p2p', " +
        "last_message_status TEXT, " +
        "last_message TEXT, " +
        "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
        "unread_count INTEGER DEFAULT 0, " +
        "payload TEXT, " +
        "latest_time LONG, " +
        "server_time LONG , " +
        "display_name TEXT" +
        ")"
      );
    
    db.execSQL(
        "CREATE TABLE IF NOT EXISTS " +
        "chat_group" +
        " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "group_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
        "name TEXT, " +
        "participants TEXT" +
        ")"
      );
    
    // Because group_id is UNIQUE ON CONFLICT REPLACE, queueing another packet for the same group
    // replaces the pending one and gives it a new, larger _id.
    db.execSQL(
        "CREATE TABLE IF NOT EXISTS " +
        "group_packet_queue" +
        " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "group_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " + // Group ID of the created group
        "name TEXT, " +
        "participants TEXT, " + // Current Group Participants
        "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
        "action TEXT" + // e.g. create, leave
        ")"
      );
   
  }

  /**
   * The version checks are separate ifs run in order, so one call can run several. From 5: group
   * branch, timestamp reset, then mute. From 3: legacy, group (rebuilding threads from the
   * now-empty messages table), then mute.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d(".db.CTMDBHelper", "onUpgrade oldVersion = " + oldVersion + ", newVersion = " + newVersion);
    
    // The legacy branch creates contact without is_muted; the last branch adds that column.
    if (oldVersion <= legacyVersion) {
      db.execSQL("DROP TABLE IF EXISTS users");
      db.execSQL("DROP TABLE IF EXISTS buddies");
      db.execSQL("DROP TABLE IF EXISTS session");
      db.execSQL("DROP TABLE IF EXISTS messages");
      db.execSQL("DROP TABLE IF EXISTS unread");
      db.execSQL("DROP TABLE IF EXISTS messages_user_index");

      db.execSQL(
      "CREATE TABLE IF NOT EXISTS " +
        "contact " + 
        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "name TEXT, " +
        "number TEXT NOT NULL UNIQUE, " + 
        "photo_uri TEXT, " +
        "is_blocked INTEGER, " +
        "is_favorite INTEGER " +
        ");" 
      );
 
      db.execSQL(
      "CREATE TABLE IF NOT EXISTS " +
        "status " + 
        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "number TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
        "status TEXT, " + 
        "album_art_uri TEXT, " +
        "title TEXT, " +
        "artist TEXT, " +
        "genre TEXT, " +
        "preview_uri TEXT, " +
        "store_uri TEXT " +
        ");" 
      );
      
      db.execSQL(
      "CREATE TABLE IF NOT EXISTS " +
        "add_delete_packet_queue " + 
        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "name TEXT, " +
        "number TEXT NOT NULL, " + 
        "is_favorite INTEGER, " +
        "type TEXT NOT NULL" +
        ");" 
      );
      
      db.execSQL(
      "CREATE TABLE IF NOT EXISTS " +
        "block_unblock_packet_queue " + 
        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "name TEXT, " +
        "number TEXT NOT NULL, " + 
        "is_blocked INTEGER NOT NULL" +
        ");" 
      );
      
      db.execSQL(
      "CREATE TABLE IF NOT EXISTS " +
        "messages " + 
        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "msg_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
        "recipient TEXT NOT NULL, " + 
        "body TEXT, " +
        "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
        "type INTEGER NOT NULL, " +
        "status INTEGER NOT NULL, "+
        "message_type INTEGER NOT NULL DEFAULT 0, " +
        "is_group INTEGER NOT NULL DEFAULT 0, " +
        "unread INTEGER NOT NULL " +
        "); " 
      );
      
      db.execSQL(
      "CREATE TABLE IF NOT EXISTS " +
        "archive_packet_queue " + 
        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "action TEXT NOT NULL, " +
        "address TEXT NOT NULL, " + 
        "archive_id TEXT NOT NULL" +
        ");" 
      );

      db.execSQL(
          "CREATE TABLE IF NOT EXISTS " +
          "thread" +
          " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "thread_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
          "thread_type TEXT NOT NULL DEFAULT 'p2p', " +
          "last_message_status TEXT, " +
          "last_message TEXT, " +
          "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
          "unread_count INTEGER DEFAULT 0, " +
          "payload TEXT, " +
          "latest_time LONG, " +
          "server_time LONG , " +
          "display_name TEXT" +
          ")"
        );
      
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS " +
          "chat_group" +
          " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "group_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
          "name TEXT, " +
          "participants TEXT" +
          ")"
        );
      
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS " +
          "group_packet_queue" +
          " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "group_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " + // Group ID of the created group
          "name TEXT, " +
          "participants TEXT, " + // Current Group Participants
          "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
          "action TEXT" + // e.g. create, leave
          ")"
        );
    }
    
    
    
    if (oldVersion == messageTypeVersion) {
      db.execSQL("ALTER TABLE messages ADD COLUMN message_type INTEGER DEFAULT 0");
      Preferences.getInstance(appContext).putString("key_last_timestamp", "0");
    }
    
    if (oldVersion <= groupColumnVersion) {
      // The group changes and the rebuilt thread rows are committed together in one transaction.
      db.beginTransaction();
      
      // add the group flag unless the legacy branch made it; create the thread and group queue tables
      if (oldVersion > legacyVersion) db.execSQL("ALTER TABLE messages ADD COLUMN is_group INTEGER DEFAULT 0");
      Preferences.getInstance(appContext).putString("key_last_timestamp", "0");

      // This thread DDL already has the time and payload columns, so stores from 4 to 6 never run
      // the version-7 column additions.
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS " +
          "thread" +
          " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "thread_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " +
          "thread_type TEXT NOT NULL DEFAULT 'p2p', " +
          "last_message_status TEXT, " +
          "last_message TEXT, " +
          "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
          "unread_count INTEGER DEFAULT 0, " +
          "payload TEXT, " +
          "latest_time LONG, " +
          "server_time LONG , " +
          "display_name TEXT" +
          ")"
        );
      
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS " +
          "group_packet_queue" +
          " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "group_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " + // Group ID of the created group
          "name TEXT, " +
          "participants TEXT, " + // Current Group Participants
          "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
          "action TEXT" + // e.g. create, leave
          ")"
        );
      
      // read all messages and save a thread per recipient
      rebuildThreads(db);
      
      db.setTransactionSuccessful();
      db.endTransaction();
    }

    // The columns are added before the copy so the update below can write them.
    if (oldVersion == threadTimeVersion) {
      db.beginTransaction();

      // add the time and payload columns, then copy the times over from the old timestamp table
      db.execSQL("ALTER TABLE thread ADD COLUMN latest_time INTEGER DEFAULT 0");
      db.execSQL("ALTER TABLE thread ADD COLUMN server_time INTEGER DEFAULT 0");
      db.execSQL("ALTER TABLE thread ADD COLUMN payload INTEGER DEFAULT 0");
      
      // Empty selection and grouping arguments read every row of the old table.
      Cursor threadCursor = db.query(
              "thread_timpestamp",
              ThreadTimestampColumns.COLUMNS, "", null, "", "", "");

      String threadId = "";
      long threadTimestamp = 0;
      long syncDelta = 0;
      
      if (threadCursor != null && threadCursor.moveToFirst()) {
        do {
          threadId = threadCursor.getString(threadCursor.getColumnIndex("thread_id"));
          threadTimestamp = threadCursor.getLong(threadCursor.getColumnIndex("thread_timestamp"));
          syncDelta = threadCursor.getLong(threadCursor.getColumnIndex("last_fetched_delta"));
          
          ContentValues values = new ContentValues();
          // thread_timestamp becomes server_time and last_fetched_delta becomes latest_time; a
          // thread_id with no thread row updates nothing.
          values.put("server_time", threadTimestamp);
          values.put("latest_time", syncDelta);
          
          db.update("thread", values, "thread_id = ?", new String[]{threadId});
        } while (threadCursor.moveToNext());
      }
      if (threadCursor != null) {
        threadCursor.close();
      }
      
      db.delete("thread_timpestamp", "" , null);
      db.execSQL("DROP TABLE thread_timpestamp");
      
      // A store at version 7 skipped the group branch, so the group queue table is created here.
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS " +
          "group_packet_queue" +
          " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "group_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, " + // Group ID of the created group
          "name TEXT, " +
          "participants TEXT, " + // Current Group Participants
          "timestamp LONG NOT NULL ON CONFLICT FAIL, " +
          "action TEXT" + // e.g. create, leave
          ")"
        );
      
      db.setTransactionSuccessful();
      db.endTransaction();
    }
    
    if (oldVersion == timestampResetVersion) {
      // reset timestamp
      Preferences.getInstance(appContext).putString("key_last_timestamp", "0");
    }

    // The branches above make the contact table without is_muted.
    if (oldVersion < muteVersion) {
      // Existing contacts get NULL for is_muted because the column has no default.
      db.execSQL("ALTER TABLE contact ADD COLUMN is_muted INTEGER");
      db.execSQL(MUTE_QUEUE_TABLE);
    }
  }

}
