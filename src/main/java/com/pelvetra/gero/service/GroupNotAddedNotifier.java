/*
 * Handles a group-add response. On status "not-added" it removes the refused participants from the
 * stored group. In every case it broadcasts groupNotAdded with the group ID and the not-allowed
 * list.
 */
package com.pelvetra.gero.service;

import android.content.Intent;

import com.pelvetra.gero.model.MessageThread;

import java.util.ArrayList;

final class GroupNotAddedNotifier implements Runnable {
  
  final CTMService service;
  final String status;
  final String groupId;
  final ArrayList notAllowed;
  
  GroupNotAddedNotifier(CTMService service, String status, String groupId,
      ArrayList notAllowed) {
    this.service = service;
    this.status = status;
    this.groupId = groupId;
    this.notAllowed = notAllowed;    
  }
  
  @Override
  public final void run() {
    // Any other status, or a null one, leaves the stored group unchanged and only broadcasts.
    if ("not-added".equals(status))
      MessageThread.removeParticipants(service, groupId, notAllowed);
    
    Intent intent = new Intent("com.pelvetra.gero.broadcast.groupNotAdded");
    intent.putExtra("key_group_id", groupId);
    intent.putStringArrayListExtra("key_group_not_allowed", notAllowed);
    service.sendBroadcast(intent);
  }
  
}
