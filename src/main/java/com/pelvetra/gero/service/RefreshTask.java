/*
 * Reads the stored thread's times and message count, then picks one path. A full fetch goes
 * through MessageFetcher with ArchiveResponseHandler. The up-to-date shortcut broadcasts
 * refreshEnd. A delta request is posted as a form with owner, thread_id and timestamp and handled
 * by ArchiveLoadHandler. Both handlers receive the callback.
 */
package com.pelvetra.gero.service;

import android.content.Intent;
import android.util.Log;

import com.pelvetra.gero.api.ApiClient;
import com.pelvetra.gero.api.MessageFetcher;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.RequestParams;

import java.util.Date;

/**
 * Brings one conversation up to date. It does a full fetch when nothing is stored, does nothing
 * when server time equals latest time, and otherwise requests deltas from the stored latest time.
 */
final class RefreshTask implements Runnable
{
  
  final CTMService service;
  final String recipient;
  final Runnable callback;
  /**
   * When true, this skips the up-to-date shortcut, so deltas are requested even when the two times
   * match. The three-argument constructor sets it to false.
   */
  final boolean forceRefresh;
  
  RefreshTask(CTMService service, String recipient, Runnable callback) {
    this.service = service;
    this.recipient = recipient;
    this.callback = callback;
    this.forceRefresh = false;
  }
  
  RefreshTask(CTMService service, String recipient, Runnable callback, boolean forceRefresh) {
    this.service = service;
    this.recipient = recipient;
    this.callback = callback;
    this.forceRefresh = forceRefresh;
  }
  
  @Override
  public final void run() {
    Preferences localPreferences = Preferences.getInstance(service);
    // A missing user ID or token is sent as an empty string.
    String userId = localPreferences.getString("key_ctm_userId", "");
    String token = localPreferences.getString("key_ctm_token", "");
    long serverTime = 0L;
    long latestTime = 0L;
    MessageThread localMessageThread = null;
    int i = 0;
    try
    {
      localMessageThread = MessageThread.getThread(service, recipient);
      i = MessageThread.countMessages(service, recipient);
    } catch (Exception localException) {
      // A failed lookup leaves the thread null and the count 0, which leads to a full fetch.
      localException.printStackTrace();
    }
    if (localMessageThread != null) {
      serverTime = localMessageThread.serverTime;
      latestTime = localMessageThread.latestTime;
    }
    // A full fetch happens when there are no stored messages or the server time is 0. It asks for
    // 30 messages before now, using milliseconds times 1000 plus 999.
    if ((i == 0) || (serverTime == 0L)) {
      Intent localIntent3 = new Intent("com.pelvetra.gero.broadcast.refreshBegin");
      localIntent3.putExtra("key_recipient", recipient);
      service.sendBroadcast(localIntent3);
      MessageFetcher.fetchMessages(userId, recipient, new Date().getTime() * 1000L + 999L, 30, token, new ArchiveResponseHandler(service, callback, recipient));
      return;
    }
    
    // Equal times mean the server holds nothing newer. The callback is submitted at once, and a
    // null callback is skipped.
    if ((serverTime == latestTime) && (!forceRefresh)) {
      Intent localIntent2 = new Intent("com.pelvetra.gero.broadcast.refreshEnd");
      localIntent2.putExtra("key_recipient", recipient);
      service.sendBroadcast(localIntent2);
      if (callback == null) return;
      service.singleExecutor.submit(callback);
      return;
    }
    Intent localIntent1 = new Intent("com.pelvetra.gero.broadcast.refreshBegin");
    localIntent1.putExtra("key_recipient", recipient);
    service.sendBroadcast(localIntent1);
    // The thread's latest time (the newest change that this device holds) is sent as the start
    // point for the deltas; the server time is the newest that the server holds.
    String timestampParam = Long.toString(latestTime);
    String threadId = recipient;
    ArchiveLoadHandler   localArchiveLoadHandler = new ArchiveLoadHandler(service, callback, recipient);
    RequestParams params = new RequestParams();
    params.put("owner", userId);
    params.put("thread_id", threadId);
    params.put("timestamp", timestampParam);
    // The URL is tertiaryServerUrl plus "/ctm/v6/" plus "get_deltas", or "get_deltas/v3" with
    // compression on, in step with the key that ArchiveParseTask reads.
    String url = new StringBuilder().append(AppConfig.tertiaryServerUrl).append("/ctm/v6/").toString() + (AppConfig.useCompression ? "get_deltas/v3" : "get_deltas");
    Log.d(ApiClient.TAG, "get sequential url = " + url);
    Log.d(ApiClient.TAG, "get sequential params = " + params);
    // The token is passed to postForm beside the form fields, not inside params.
    ApiClient.postForm(url, token, params, localArchiveLoadHandler);
  }
  
}
