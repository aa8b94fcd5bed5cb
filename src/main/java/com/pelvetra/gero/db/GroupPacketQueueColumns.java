/*
 * Projection PacketQueueManager uses to read queued group packets, oldest first.
 */
package com.pelvetra.gero.db;

public final class GroupPacketQueueColumns {
  public static final String[] COLUMNS = new String[] {
    "_id", "group_id", "name", "participants", "timestamp", "action"
  };
}
