/*
 * Handles the HTTP response to the thread-list archive request. A success is handed to
 * ArchiveParseTask on the service's singleExecutor. Both failure callbacks do the same thing: they
 * clear the archive-loading flag and broadcast archiveError with a thread count of zero.
 */
package com.pelvetra.gero.service;

import android.content.Intent;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class ArchiveErrorHandler extends AsyncHttpResponseHandler {
  
  final CTMService service;
  
  ArchiveErrorHandler(CTMService service) {
    this.service = service;
  }
  
  @Override
  public final void onSuccess(int statusCode, Header[] headers,
      String content) {
    // The JSON parse and the database writes run on the executor rather than in this callback. The
    // task reaches the service through this handler.
    service.singleExecutor.submit(new ArchiveParseTask(this, statusCode, content));
  }
  
  @Override
  public final void onFailure(Throwable error) {
    // This clears the same flag that ArchiveParseTask clears when it ends, so listeners see
    // loading stop on either outcome.
    Preferences.getInstance(service).putBoolean("key_archive_loading",
        false);
    Intent intent = new Intent("com.pelvetra.gero.broadcast.archiveError");
    intent.putExtra(TrackingConstants.keyThreadCount, 0);
    service.sendBroadcast(intent);
  }
  
  @Override
  public final void onFailure(Throwable error, String content) {
    Preferences.getInstance(service).putBoolean("key_archive_loading",
        false);
    Intent intent = new Intent("com.pelvetra.gero.broadcast.archiveError");
    intent.putExtra(TrackingConstants.keyThreadCount, 0);
    service.sendBroadcast(intent);
  }
  
}
