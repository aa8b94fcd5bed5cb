/*
 * Lists the columns the version-7 upgrade reads from the old thread time table.
 */
package com.pelvetra.gero.db;

public final class ThreadTimestampColumns {
  public static final String[] COLUMNS = new String[] {
    "_id", "thread_id", "last_fetched_delta", "thread_timestamp"
  };
  
}
