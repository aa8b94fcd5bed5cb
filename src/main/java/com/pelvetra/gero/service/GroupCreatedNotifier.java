/*
 * Records a newly created group locally. It adds or updates the group thread for groupId and
 * tempId, stores an outgoing "joined" message that lists the members, and then broadcasts
 * groupCreated with both IDs. Any exception is printed and ends the run before the broadcast.
 */
package com.pelvetra.gero.service;

import android.content.Intent;

import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;

import java.util.Date;
import java.util.List;

final class GroupCreatedNotifier implements Runnable {
  
  final CTMService service;
  final String groupId;
  final String tempId;
  final List members;
  final String creator;
  final String userId;
  
  GroupCreatedNotifier(CTMService service, String groupId, String tempId,
      List members, String creator, String userId) {
    this.service = service;
    this.groupId = groupId;
    this.tempId = tempId;
    this.members = members;
    this.creator = creator;
    this.userId = userId;
  }
  
  @Override
  public final void run() {
    try
    {
      service.logMessage("on group created! groupId = " + groupId + ", tempId = " + tempId);
      
      MessageThread.addOrUpdateGroup(service, groupId, tempId, creator, members);
      
      int M = members.size();
      // The list is copied into a String array for insertOutgoingMessage. Each element must be a
      // String, or the cast throws and nothing after it runs.
      String[] membres = new String[M];
      for (int i = 0; i < members.size(); i++)
          membres[i] = (String)members.get(i);
      // The timestamp is the current milliseconds times 1000 plus 999, so 1,000 ms gives
      // 1,000,999. RefreshTask builds its fetch time the same way.
      MessageStore.insertOutgoingMessage(
              service, groupId, userId, new Date().getTime()*1000 + 999,
              "joined", service.getOwnerId(), membres);
      
      Intent intent = new Intent("com.pelvetra.gero.broadcast.groupCreated");
      intent.putExtra("key_group_id", groupId);
      intent.putExtra("key_temp_id", tempId);
      service.sendBroadcast(intent);
    } catch (Exception e) {
     e.printStackTrace();
    }
  }
  
}
