package com.pelvetra.gero.api;

import android.util.Log;

import com.pelvetra.gero.constants.AppConfig;
import com.loopj.android.a.j;

public final class MessageFetcher {

  /**
   * A negative oldest leaves out the timestamp, and a limit of zero or less leaves out the limit.
   * Results are always requested reversed, and compression switches to the "/v3" path.
   */
  public static void fetchMessages(String userId, String msisdn, long oldest, int limit, String authToken, com.loopj.android.a.f responseHandler) {

    Thread.dumpStack();
    String url = AppConfig.tertiaryServerUrl + "/ctm/v6/get_messages";
    if (AppConfig.useCompression) {
      url += "/v3";
    }

    j formData = new j();
    formData.a("owner", userId);
    if (oldest>=0) {
      formData.a("timestamp", Long.toString(oldest));
    }

    formData.a("contacts", msisdn);
    if (limit > 0) {
      formData.a("limit", Integer.toString(limit));
    }
    formData.a("reversed", "true");

    Log.d(ApiClient.TAG, formData.toString());
    ApiClient.postForm(url, authToken, formData, responseHandler);
  }

}
