package com.pelvetra.gero.api;

import android.net.Uri;

import com.pelvetra.gero.constants.AppConfig;
import com.loopj.android.a.j;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public final class ProfileApi {

  public static void getProfile(String userId, String authToken, com.loopj.android.a.f callbackHandler) {
    String url = AppConfig.primaryServerUrl + "/me/" + userId + "/profile";
    ApiClient.getWithAuth(url, authToken, null, callbackHandler);
  }
   
  /**
   * The map keys are "name", "status" and "photo". Only the name is URI-encoded. A readable photo
   * triggers a second request built from the same form data, so it repeats name and status
   * alongside the file.
   */
  public static void updateProfile(String userId, HashMap profile, String authToken, com.loopj.android.a.f callbackHandler) throws FileNotFoundException {

    j formData = new j();
    String name = (String)profile.get("name");
    String status = (String)profile.get("status");
    File file = (File)profile.get("photo");

    if (name != null) {
      String encodedName = Uri.encode(name);
      formData.a("name", encodedName);
    }
    if (status != null) {
      formData.a("status", status);
    }

    String url = AppConfig.primaryServerUrl + "/me/" + userId + "/profile";
    ApiClient.postForm(url, authToken, formData, callbackHandler);

    if (file != null && file.canRead()) {
      formData.a("photo", file);
      ApiClient.postWithOptionalAuth(url, authToken, formData, callbackHandler);
    }
  }

  /**
   * Same URL as getProfile, but with an empty parameter set instead of null.
   */
  public static void fetchProfileDetails(String userId, String authToken, com.loopj.android.a.f callbackHandler) {
    j formData = new j();
    String url = AppConfig.primaryServerUrl + "/me/" + userId + "/profile";
    ApiClient.getWithAuth(url, authToken, formData, callbackHandler);
  }

  public static void uploadProfilePhoto(String userId, String authToken, com.loopj.android.a.f callbackHandler) {
    String url = AppConfig.primaryServerUrl + "/me/" + userId + "/profile/photo";
    // Sends the request with no body.
    ApiClient.postJson(url, authToken, null, callbackHandler);
  }

}
