package com.pelvetra.gero.api;

import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.util.PhoneUtil;
import com.loopj.android.a.j;

public final class AccountApi {
  
  /**
   * "type" is always sent; "user" is added only for a non-null number, normalised first.
   */
  public static void lookupAccount(String clientType, String msisdn, com.loopj.android.a.f callbackHandler) {
    j params = new j();
    params.a("type", clientType);
    if (msisdn != null) {
      params.a("user", PhoneUtil.normalizeNumber(msisdn));
    }
    ApiClient.get(AppConfig.primaryServerUrl + "/me", params, callbackHandler);
  }

  public static void verifyPin(String url, String msisdn, String verification, String authToken, com.loopj.android.a.f callbackHandler) {
    j formData = new j();
    formData.a("msisdn", PhoneUtil.normalizeNumber(msisdn));
    formData.a("pin", verification);
    formData.a("client", "android");

    ApiClient.postForm(url, authToken, formData, callbackHandler);
  }

  /**
   * Unlike verifyPin, these fields go out as GET query parameters rather than a posted form.
   */
  public static void requestPin(String url, String msisdn, com.loopj.android.a.f callbackHandler) {
    j formData = new j();
    formData.a("msisdn", PhoneUtil.normalizeNumber(msisdn));
    formData.a("client", "android");

    ApiClient.getWithSession(url, formData, callbackHandler);
  }

}
