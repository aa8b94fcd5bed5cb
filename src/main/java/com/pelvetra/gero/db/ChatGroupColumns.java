/*
 * Lists the chat_group table's column names in the order onCreate declares them.
 */
package com.pelvetra.gero.db;

public final class ChatGroupColumns {
  public static final String[] COLUMNS = new String[] {
    "_id", "group_id", "name", "participants"
  };
}
