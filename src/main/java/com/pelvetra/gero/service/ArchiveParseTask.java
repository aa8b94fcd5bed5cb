/*
 * Parses the server's thread-list JSON into thread rows and reconciles them with the stored
 * threads table. A Bloom filter over the incoming rows finds stored rows whose key fields changed
 * or that the server no longer lists. A second filter over the stored rows finds incoming rows
 * that are new or changed. Stale stored rows are removed and the new ones inserted, and a newer
 * local last message and the stored latest_time carry over. The task then clears the loading flag,
 * notifies observers, broadcasts archiveEnd and restores the saved last-received timestamp.
 */
package com.pelvetra.gero.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.pelvetra.gero.connection.ConnectionState;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;
import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ArchiveParseTask implements Runnable {

  final ArchiveErrorHandler handler;
  final int statusCode;
  final String json;

  ArchiveParseTask(ArchiveErrorHandler handler, int statusCode, String json) {
    this.handler = handler;
    this.statusCode = statusCode;
    this.json = json;
  }

  @Override
  public final void run() {
    JSONArray threads;
    // Holds the IDs of stored threads that were removed below. IDs that are re-inserted from the
    // server are taken out again, and those left at the end lose their latest message ID.
    HashSet activeThreads = new HashSet();
    // Priority 1 is Thread.MIN_PRIORITY. The setting stays on the executor thread after this task
    // ends.
    Thread.currentThread().setPriority(1);
    // This value is read before any work and written back unchanged at the very end, after
    // saveLastTimestamp(-1L) has run.
    long threadTimestamp = Preferences.getInstance(handler.service).getLong(
        "key_last_message_received");
    handler.service.logMessage("get threads = " + json);
    try {
      threads = new JSONArray(json);
    } catch (JSONException e) {
      // A body that is not a JSON array ends the task here with a bare archiveEnd. None of the
      // closing steps at the end of run() take place.
      Intent intent = new Intent("com.pelvetra.gero.broadcast.archiveEnd");
      handler.service.sendBroadcast(intent);
      return;
    }
    int k = threads.length();
    // There is one slot per array entry. An entry that throws JSONException leaves its slot null,
    // and the insert loop below skips null slots.
    ContentValues values[] = new ContentValues[k];
    HashMap serverTimeMap = new HashMap();
    Funnel formatter = new ThreadRowFormatter(this);
    // The filter is sized for k expected insertions. Rows are matched only on the fields that
    // ThreadRowFormatter writes.
    BloomFilter newThreads = BloomFilter.create(formatter, k);
    for (int i = 0; i < k; i++) {
      ContentValues cv = new ContentValues();
      String id = null;
      String contacts = null;
      String thread_id = null;
      String direction = "";
      String type = null;
      String sender = null;
      String message = null;
      // Any field an entry lacks keeps these defaults: status "none", type "p2p", times and unread
      // count 0, and an empty direction.
      String message_status = "none";
      String msg_id = null;
      int unread_msgs = 0;
      long serverTime = 0L;
      long this_recipient_time = 0L;
      String payloadGroupName = null;
      String payloadGroupMembers = null;
      String thread_type = "p2p";
      try {
        JSONObject thread = threads.getJSONObject(i);
        boolean isGroup = false;
        if (thread.has("archive_id"))
          id = thread.getString("archive_id");
        // With compression on, the thread key is "thread_id", otherwise it is "contacts". The same
        // value serves as both contacts and thread_id.
        if (thread
            .has(AppConfig.useCompression ? "thread_id" : "contacts")) {
          contacts = thread.getString(AppConfig.useCompression ? "thread_id"
              : "contacts");
          thread_id = contacts;
        }
        if (thread.has("last_msg")) {
          JSONObject msg = thread.getJSONObject("last_msg");
          if (msg.has("timestamp"))
            this_recipient_time = Long.parseLong(msg
                .getString("timestamp"));
          if (msg.has("msg_body"))
            message = org.apache.commons.lang3.StringEscapeUtils
                .unescapeHtml4(msg.getString("msg_body"));
          // An archive_id inside last_msg overrides the thread-level one read above.
          if (msg.has("archive_id"))
            id = msg.getString("archive_id");
          if (msg.has("status"))
            message_status = msg.getString("status");
          if (msg.has("direction")) {
            direction = msg.getString("direction");
          }
          if (msg.has("type")) {
            type = msg.getString("type");
          }

          // Voice messages get fixed text. A group event's body is replaced by JSON built from the
          // payload's action, user and members, but only when the payload has "members".
          if ("voice".equals(type))
            message = "Voice message";
          else if ("group_event".equals(type)) {
            // The payload is a JSON string. When it is missing, optString gives "", and new
            // JSONObject("") throws JSONException, so the whole entry is dropped.
            JSONObject payloadData = new JSONObject(
                msg.optString("payload"));
            if (payloadData.has("members")) {
              JSONArray members = payloadData
                  .getJSONArray("members");
              String[] membersLs = new String[members.length()];
              for (int j = 0; j < membersLs.length; j++) {
                membersLs[j] = members.getString(j);
              }
              message = JsonUtil.messageToJson(new Conversation(id,
                  payloadData.getString("action"), payloadData
                      .getString("user"), membersLs));
            }
          }
          if (msg.has("sender")) {
            sender = msg.getString("sender");
          }
          // The event value is both the message ID and the server time, so it must be numeric.
          if (msg.has("event")) {
            msg_id = msg.getString("event");
            serverTime = Long.parseLong(msg_id);
          }
        }
        // The thread_type field sets isGroup. A payload with group_name also makes the type
        // "group" but leaves isGroup false, and isGroup only picks the last-message owner.
        if (thread.has("thread_type")) {
          if (thread.getString("thread_type").equals("group")) {
            isGroup = true;
            thread_type = "group";
          } else {
            thread_type = "p2p";
          }
        }
        if (thread.has("payload")) {
          JSONObject payload = thread.getJSONObject("payload");
          if (payload.has("group_name")) {
            thread_type = "group";
            payloadGroupName = payload
                .getString("group_name");
          }
          if (payload.has("group_members"))
            payloadGroupMembers = payload
                .getString("group_members");
        }
        String ownerId = handler.service.getOwnerId();
        if (thread.has("unread_msgs")) {
          unread_msgs = Integer.parseInt(thread
              .getString("unread_msgs"));
        }
        cv.put("thread_id", thread_id);
        cv.put("thread_type", thread_type);
        cv.put("timestamp", Long.valueOf(this_recipient_time));
        cv.put("last_message_status", message_status);
        cv.put("unread_count", Integer.valueOf(unread_msgs));
        cv.put("server_time", Long.valueOf(serverTime));
        cv.put("payload", JsonUtil.groupToJson(payloadGroupName,
            payloadGroupMembers));
        String lastMessageOwner = "";
        // For an incoming group message the owner is the sender, and for an incoming p2p message
        // it is the thread ID. Anything else, including a missing direction, uses the own ID. For
        // example, direction "incoming", thread "u7", p2p gives "u7".
        lastMessageOwner = "incoming".equals(direction) ? isGroup ? sender
            : thread_id
            : ownerId;
        // A group event body is already message JSON, so it is stored as it is.
        if ("group_event".equals(type))
          cv.put("last_message", message);
        else {
          cv.put("last_message", JsonUtil.messageFieldsToJson(id,
              message, lastMessageOwner));
        }
        // The row is added only after every field is set, because the funnel reads thread_id,
        // server_time, thread_type and unread_count from it.
        newThreads.put(cv);
        values[i] = cv;
        serverTimeMap.put(contacts, Long.valueOf(serverTime));
        // Every group entry is requested here while connected. Group rows that get inserted below
        // are requested a second time.
        if ((thread_type.equals("group"))
            && (handler.service.xmppModel.state == ConnectionState.CONNECTED)) {
          handler.service.xmppModel.requestGroup(thread_id);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    Cursor cursor = null;
    try {
      cursor = MessageThread.queryThreads(handler.service);
      // When the table is empty, every row is bulk inserted and no comparison is needed.
      if (cursor.getCount() == 0) {
        handler.service.getContentResolver().bulkInsert(
            CTMContentProvider.threadsUri, values);
        cursor.close();
      } else {
        // This filter is sized to the stored row count and is built from the same funnel, so both
        // filters hash rows identically.
        BloomFilter oldThreads = BloomFilter.create(formatter,
            cursor.getCount());
        Map cursorThreads = new HashMap();
        while (cursor.moveToNext()) {
          // Admin and broadcast threads are skipped. They never reach cursorThreads, so this pass
          // never removes them.
          if (("admin".equals(cursor.getString(cursor
              .getColumnIndex("thread_type")))) || 
              ("broadcast".equals(cursor.getString(cursor
                  .getColumnIndex("thread_type")))))
            continue;
          ContentValues cursorThread = new ContentValues();
          cursorThread
              .put("thread_id",
                  cursor.getString(cursor
                      .getColumnIndex("thread_id")));
          cursorThread
              .put("thread_type",
                  cursor.getString(cursor
                      .getColumnIndex("thread_type")));
          cursorThread.put("timestamp", Long.valueOf(cursor
              .getLong(cursor.getColumnIndex("timestamp"))));
          cursorThread
              .put("last_message_status",
                  cursor.getString(cursor
                      .getColumnIndex("last_message_status")));
          cursorThread.put("unread_count", Integer.valueOf(cursor
              .getInt(cursor.getColumnIndex("unread_count"))));
          cursorThread
              .put("last_message",
                  cursor.getString(cursor
                      .getColumnIndex("last_message")));
          cursorThread.put("server_time", Long.valueOf(cursor
              .getLong(cursor.getColumnIndex("server_time"))));
          // The stored latest_time is copied but is not part of the funnel key. It is carried into
          // the re-inserted row below.
          cursorThread.put("latest_time", Long.valueOf(cursor
              .getLong(cursor.getColumnIndex("latest_time"))));
          cursorThread
              .put("payload",
                  cursor.getString(cursor
                      .getColumnIndex("payload")));
          oldThreads.put(cursorThread);
          // Rows are keyed by thread_id, so a duplicate thread_id keeps only the last row read.
          cursorThreads
              .put(cursor.getString(cursor.getColumnIndex("thread_id")),
                  cursorThread);
        }
        cursor.close();
        Iterator iter = cursorThreads.entrySet().iterator();
        Iterator cursorThread = iter;
        for (Iterator entry = cursorThread; entry.hasNext();) {
          Map.Entry entry1 = (Map.Entry) entry.next();
          ContentValues cursorThread1 = (ContentValues) entry1.getValue();
          // A stored row missing from the new filter has a different server time, type or unread
          // count, or is gone from the server. A Bloom filter never misses a row that was put in
          // it, but it can rarely match one that was not, and such a row stays.
          if (!newThreads.mightContain(cursorThread1)) {
            MessageThread.removeThread(handler.service,
                cursorThread1.getAsString("thread_id"));
            activeThreads.add(cursorThread1.getAsString("thread_id"));
          }
        }
        List valuesList = Arrays.asList(values);
        boolean refreshThreads = false;
        Iterator iterator = valuesList.iterator();
        do {
          if (!iterator.hasNext())
            break;
          ContentValues contentValues = (ContentValues) iterator.next();
          if (contentValues == null)
            continue;
          // Example: the stored row is "u1 | 500 | p2p | 0" and the server sends "u1 | 620 | p2p |
          // 2". The server row misses oldThreads and gets inserted here. The stored row missed
          // newThreads and was already removed above.
          if (!oldThreads.mightContain(contentValues)) {
            if ((!refreshThreads)
                && (!MessageThread.needsRefresh(
                    handler.service,
                    contentValues.getAsString("thread_id"),
                    contentValues.getAsInteger("unread_count")
                        .intValue())))
              refreshThreads = false;
            else
              refreshThreads = true;
            ContentValues oldCV = (ContentValues) cursorThreads.get(contentValues
                .getAsString("thread_id"));
            // When the stored timestamp is newer than the server's, the stored last message and
            // status are kept. For example, stored 1700 against server 1650 keeps the local
            // message.
            if ((oldCV != null)
                && (oldCV.getAsLong("timestamp").longValue() > contentValues
                    .getAsLong("timestamp").longValue())) {
              refreshThreads = false;
              contentValues.put("last_message",
                  oldCV.getAsString("last_message"));
              contentValues
                  .put("last_message_status",
                      oldCV.getAsString("last_message_status"));
            }
            // A stored thread keeps the time of the newest change that this device holds.
            if (oldCV != null) {
              contentValues.put("latest_time", oldCV.getAsLong("latest_time"));
            }
            MessageThread.insertThread(handler.service,
                contentValues);
            // A re-inserted thread keeps its latest message ID.
            activeThreads.remove(contentValues
                .getAsString("thread_id"));
            if ((contentValues.getAsString("thread_type").equals("group"))
                && (handler.service.xmppModel.state == ConnectionState.CONNECTED))
              handler.service.xmppModel.requestGroup(contentValues
                  .getAsString("thread_id"));
          }
        } while (true);
        // Only threads that were removed and not re-inserted reach this step.
        for (String threadId : (HashSet<String>) activeThreads)
          MessageStore.removeLatestMessageId(handler.service, threadId);
      }
    } catch (Exception e) {
      // Any failure during reconciliation, including the bulk insert, is only printed, and the
      // closing steps below still run.
      e.printStackTrace();
    } finally {
      // This covers an exception thrown before either explicit close.
      if (cursor != null && !cursor.isClosed())
        cursor.close();
    }
    Preferences.getInstance(handler.service).putBoolean("key_archive_loading",
        false);
    // Observers of the threads URI are told to requery after the table changes.
    handler.service.getContentResolver().notifyChange(
        CTMContentProvider.threadsUri, null);
    Intent intent = new Intent("com.pelvetra.gero.broadcast.archiveEnd");
    // k counts every array entry, including entries dropped by JSONException.
    intent.putExtra(TrackingConstants.keyThreadCount, k);
    handler.service.sendBroadcast(intent);
    handler.service.saveLastTimestamp(-1L);
    Preferences.getInstance(handler.service).putLong(
        "key_last_message_received", threadTimestamp);
    // Unread notifications are shown last, from the updated table.
    handler.service.showUnreadNotifications(false);
  }

}
