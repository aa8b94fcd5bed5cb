/*
 * Lists the thread table's columns and builds, once at class load, a comma-separated string of
 * them, each prefixed with "thread.".
 */
package com.pelvetra.gero.db;

public final class ThreadColumns {
  public static final String[] COLUMNS = new String[] {
    "_id", "thread_id", "thread_type", "last_message_status", "last_message", "timestamp", "unread_count", "payload", "latest_time", "server_time", "display_name"
  };
  
  // the columns above, prefixed with the table name and comma separated
  public static final String QUALIFIED_COLUMNS;
  
  static {
    String columnString = "";
    for ( int i = 0; i < COLUMNS.length; i++ ) {
      columnString += "thread." + COLUMNS[i] + ", ";
    }
    // Cutting at the last comma drops the trailing ", ", giving "thread._id, …,
    // thread.display_name".
    QUALIFIED_COLUMNS = columnString.substring(0, columnString.lastIndexOf(","));
  }
}
