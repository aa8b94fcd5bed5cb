/*
 * Deletes archived messages for one conversation. Each message ID key in the map becomes a
 * "delete" archive packet addressed to that message's recipient. The packets are queued and
 * flushed, and then the local messages and their files are removed.
 */
package com.pelvetra.gero.service;

import android.content.ContentValues;

import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.MessageStore;

import java.util.HashMap;
import java.util.Iterator;

public final class ArchiveDeleter implements Runnable {
  
  final CTMService service;
  final HashMap map;
  final String recipient;
  
  public ArchiveDeleter(CTMService service, HashMap map, String recipient) {
    this.service = service;
    this.map = map;
    this.recipient = recipient;
  }
  
  @Override
  public final void run() {
    // The array is sized to the map, so each key fills exactly one slot in iteration order. An
    // empty map queues an empty array.
    ContentValues[] values = new ContentValues[map.size()];
    Iterator iter = map.keySet().iterator();
    int i = 0;
    while (iter.hasNext()) {
      String key = (String)iter.next();
      // The recipient is read from the stored message, so this lookup has to run before
      // deleteMessagesWithFiles removes it at the end.
      String packetContact = MessageStore.getRecipientByMessageId(service, key);
      ContentValues cv = new ContentValues();
      cv.put("archive_id", key);
      cv.put("action", "delete");
      cv.put("address", packetContact);
      values[i++] = cv;
    }
    PacketQueueManager.getInstance(service).queueArchivePackets(values);
    // The flush runs before the local delete, so the packets already hold every recipient they
    // need.
    service.flushArchivePackets();
    MessageStore.deleteMessagesWithFiles(recipient, service, map);
  }
  
}
