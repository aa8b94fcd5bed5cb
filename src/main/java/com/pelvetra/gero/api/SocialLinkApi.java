/*
 * Links and unlinks social networks and a phone number for an account by sending form fields with
 * the caller's auth token to primaryServerUrl. Linking posts ctm_id, type and the network's access
 * token to /sn_link, and the second variant adds a token secret. Unlinking sends ctm_id and type
 * to the same endpoint as a DELETE body. Phone numbers go to /msisdn_link after normalization.
 */
package com.pelvetra.gero.api;

import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.util.PhoneUtil;
import com.loopj.android.http.RequestParams;

public final class SocialLinkApi {
  
  /**
   * This variant sends a DELETE with the fields, while the token variants post form fields to the
   * same endpoint.
   */
  public static void unlinkSocialNetwork(String ctmId, String snName, String authToken, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    RequestParams formData = new RequestParams();
    formData.put("ctm_id", ctmId);
    formData.put("type", snName);
  
    ApiClient.deleteWithBody(AppConfig.primaryServerUrl + "/sn_link", authToken, formData, callbackHandler);
  }

  public static void linkSocialNetworkWithToken(String ctmId, String snName, String accessToken, String authToken, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    RequestParams formData = new RequestParams();
    formData.put("ctm_id", ctmId);
    formData.put("type", snName);
    formData.put("access_token", accessToken);

    ApiClient.postForm(AppConfig.primaryServerUrl + "/sn_link", authToken, formData, callbackHandler);
  }

  public static void linkSocialNetworkWithSecret(String ctmId, String snName, String accessToken, String authToken, 
                                                        String tokenSecret, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    RequestParams formData = new RequestParams();
    formData.put("ctm_id", ctmId);
    formData.put("type", snName);
    formData.put("access_token", accessToken);
    // This field is the only difference from linkSocialNetworkWithToken, so both requests
    // otherwise carry the same fields and header.
    formData.put("access_token_secret", tokenSecret);

    ApiClient.postForm(AppConfig.primaryServerUrl + "/sn_link", authToken, formData, callbackHandler);
  }

  public static void linkMsisdn(String ctmId, String msisdn, String authToken, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    RequestParams formData = new RequestParams();
    formData.put("ctm_id", ctmId);
    // The number goes through the same PhoneUtil.normalizeNumber call that AccountApi uses, so
    // both classes send it in one form.
    formData.put("msisdn", PhoneUtil.normalizeNumber(msisdn));

    ApiClient.postForm(AppConfig.primaryServerUrl + "/msisdn_link", authToken, formData, callbackHandler);
  }
}
