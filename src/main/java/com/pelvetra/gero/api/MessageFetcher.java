/*
 * Posts a message-history request for one owner and contact list to the tertiary server with the
 * caller's auth token, always asking for reversed order.
 */
package com.pelvetra.gero.api;

import android.util.Log;

import com.pelvetra.gero.constants.AppConfig;
import com.loopj.android.http.RequestParams;

public final class MessageFetcher {

  public static void fetchMessages(String userId, String msisdn, long oldest, int limit, String authToken, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {

    Thread.dumpStack();
    String url = AppConfig.tertiaryServerUrl + "/ctm/v6/get_messages";
    if (AppConfig.useCompression) {
      url += "/v3";
    }

    RequestParams formData = new RequestParams();
    formData.put("owner", userId);
    // A negative oldest leaves out the timestamp, and a limit of zero or less leaves out the
    // limit, so -1 and 0 send no bound on either.
    if (oldest>=0) {
      formData.put("timestamp", Long.toString(oldest));
    }

    formData.put("contacts", msisdn);
    if (limit > 0) {
      formData.put("limit", Integer.toString(limit));
    }
    formData.put("reversed", "true");

    Log.d(ApiClient.TAG, formData.toString());
    ApiClient.postForm(url, authToken, formData, responseHandler);
  }

}
