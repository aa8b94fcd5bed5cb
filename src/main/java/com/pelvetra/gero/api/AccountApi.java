/*
 * Builds request parameters for account lookup and for requesting and verifying a PIN, passes
 * phone numbers through PhoneUtil.normalizeNumber first, and hands each request to ApiClient along
 * with the caller's response handler.
 */
package com.pelvetra.gero.api;

import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.util.PhoneUtil;
import com.loopj.android.http.RequestParams;

public final class AccountApi {
  
  public static void lookupAccount(String clientType, String msisdn, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    RequestParams params = new RequestParams();
    params.put("type", clientType);
    // A null number leaves out the user parameter, so the lookup goes out with only the client
    // type.
    if (msisdn != null) {
      params.put("user", PhoneUtil.normalizeNumber(msisdn));
    }
    ApiClient.get(AppConfig.primaryServerUrl + "/me", params, callbackHandler);
  }

  public static void verifyPin(String url, String msisdn, String verification, String authToken, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    RequestParams formData = new RequestParams();
    formData.put("msisdn", PhoneUtil.normalizeNumber(msisdn));
    formData.put("pin", verification);
    formData.put("client", "android");

    // The URL and token come from the caller, and postForm puts the token as given into the
    // Authorization header.
    ApiClient.postForm(url, authToken, formData, callbackHandler);
  }

  public static void requestPin(String url, String msisdn, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    RequestParams formData = new RequestParams();
    formData.put("msisdn", PhoneUtil.normalizeNumber(msisdn));
    formData.put("client", "android");

    ApiClient.getWithSession(url, formData, callbackHandler);
  }

}
