/*
 * Reads, updates and removes parts of a user's profile at primaryServerUrl +
 * "/me/<userId>/profile", passing the caller's auth token through ApiClient. getProfile and
 * fetchProfileDetails send the same GET, one with null and one with empty parameters.
 */
package com.pelvetra.gero.api;

import android.net.Uri;

import com.pelvetra.gero.constants.AppConfig;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public final class ProfileApi {

  public static void getProfile(String userId, String authToken, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    String url = AppConfig.primaryServerUrl + "/me/" + userId + "/profile";
    ApiClient.getWithAuth(url, authToken, null, callbackHandler);
  }
   
  public static void updateProfile(String userId, HashMap profile, String authToken, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) throws FileNotFoundException {

    RequestParams formData = new RequestParams();
    // These casts throw ClassCastException if the map holds other types, while a missing key just
    // gives null and that field is left out.
    String name = (String)profile.get("name");
    String status = (String)profile.get("status");
    File file = (File)profile.get("photo");

    if (name != null) {
      // The name is URI-encoded here before RequestParams form-encodes it.
      String encodedName = Uri.encode(name);
      formData.put("name", encodedName);
    }
    if (status != null) {
      formData.put("status", status);
    }

    String url = AppConfig.primaryServerUrl + "/me/" + userId + "/profile";
    ApiClient.postForm(url, authToken, formData, callbackHandler);

    // The text fields have already gone out through postForm. A readable photo is then added to
    // the same params and the whole set is sent again, which makes RequestParams build a multipart
    // body with the file.
    if (file != null && file.canRead()) {
      formData.put("photo", file);
      ApiClient.postWithOptionalAuth(url, authToken, formData, callbackHandler);
    }
  }

  public static void fetchProfileDetails(String userId, String authToken, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    RequestParams formData = new RequestParams();
    String url = AppConfig.primaryServerUrl + "/me/" + userId + "/profile";
    ApiClient.getWithAuth(url, authToken, formData, callbackHandler);
  }

  public static void removeProfilePhoto(String userId, String authToken, com.loopj.android.http.AsyncHttpResponseHandler callbackHandler) {
    String url = AppConfig.primaryServerUrl + "/me/" + userId + "/profile/photo";
    ApiClient.deleteWithBody(url, authToken, null, callbackHandler);
  }

}
