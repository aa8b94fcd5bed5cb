/*
 * Parses the JSON body of a successful profile response and copies its fields into Preferences
 * under fixed keys, then broadcasts a profile-updated intent. Top-level fields and the links
 * object follow different rules: top-level absence keeps the stored value, while absence inside
 * links clears it. Writes happen one at a time as each field is read, so the stored profile is
 * only as consistent as the response was complete. The Context passed in is used for nothing but
 * the broadcast.
 */
package com.pelvetra.gero.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvetra.gero.util.Preferences;

import org.json.JSONObject;

// Class for handling profile update
// Updates the Preferences based on received data
public class ProfileResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

  private Preferences store;
  private Context context;

  /**
   * Both arguments are kept as given; store receives every write and context sends only the
   * broadcast.
   */
  public ProfileResponseHandler(Preferences store, Context context) {
    this.store = store;
    this.context = context;
  }

  /**
   * Any exception, whether malformed JSON or a field of the wrong type, is logged. Keys written
   * before it stay written, and the broadcast is skipped.
   */
  @Override
  public void onSuccess(int responseCode, String response) {
    try {
      JSONObject json = new JSONObject(response);

      // Each top-level field follows one pattern: it is read only if the key exists and written
      // only if a value was read, so an absent key never clears what Preferences already holds.
      // Example: {"status":"busy"} writes only key_profile_status and sends no broadcast, since
      // links is missing.
      String value = null;
      if (json.has("ctm_id"))
        value = json.getString("ctm_id");
      if (value != null)
        store.putString("key_ctm_userId", value);

      String displayName = null;
      if (json.has("display_name"))
        displayName = json.getString("display_name");
      if (displayName != null)
        store.putString("key_profile_display_name", displayName);

      String countryCode = null;
      if (json.has("country_code"))
        countryCode = json.getString("country_code");
      if (countryCode != null)
        store.putString("key_profile_country_code", countryCode);

      String profileStatus = null;
      if (json.has("status"))
        profileStatus = json.getString("status");
      if (profileStatus != null)
        store.putString("key_profile_status", profileStatus);

      JSONObject displayPhotoUris = null;
      if (json.has("display_photo_uris"))
        displayPhotoUris = json.getJSONObject("display_photo_uris");
      if (displayPhotoUris != null)
      {
        // Thumb and cover are stored independently, so a missing one leaves its earlier URI in
        // place.
        String profilePicThumbUri = null;
        if (displayPhotoUris.has("thumb"))
          profilePicThumbUri = displayPhotoUris.getString("thumb");
        String profilePicCoverUri = null;
        if (displayPhotoUris.has("cover"))
          profilePicCoverUri = displayPhotoUris.getString("cover");
        if (profilePicThumbUri != null)
          store.putString("key_profile_pic_thumb_uri", profilePicThumbUri);
        if (profilePicCoverUri != null)
          store.putString("key_profile_pic_cover_uri", profilePicCoverUri);
      }

      JSONObject links = null;
      if (json.has("links"))
        links = json.getJSONObject("links");

      // All link handling and the broadcast sit inside this check, so a response without links
      // updates the top-level fields but announces nothing.
      if (links != null)
      {
        String phoneNumber = null;
        if (links.has("msisdn"))
          phoneNumber = links.getString("msisdn");
        // Unlike the top-level fields, an absent msisdn counts as unlinked: the stored number is
        // set to null and the verified flag to false, while a present number is always marked
        // verified.
        if (phoneNumber != null) {
          store.putString("key_profile_msisdn", phoneNumber);
          store.putBoolean("key_profile_msisdn_verified", true);
        }
        else {
          store.putString("key_profile_msisdn", null);
          store.putBoolean("key_profile_msisdn_verified", false);
        }

        // This block and the three after it share one rule: a missing network object nulls all its
        // stored keys, while a present object with a missing field keeps that field's earlier
        // value. Example: links {"msisdn":"123"} stores the number as verified and nulls every
        // network key.
        JSONObject facebook = null;
        if (links.has("facebook"))
          facebook = links.getJSONObject("facebook");
        if (facebook != null) {
          String facebookEmail = null;
          if (facebook.has("email"))
            facebookEmail = facebook.getString("email");
          String facebookDisplayUrl = null;
          if (facebook.has("display_url"))
            facebookDisplayUrl = facebook.getString("display_url");
          String facebookDisplay = null;
          if (facebook.has("display"))
            facebookDisplay = facebook.getString("display");
          if (facebookEmail != null)
            store.putString("key_profile_fb_email", facebookEmail);
          if (facebookDisplayUrl != null)
            store.putString("key_profile_fb_display_url", facebookDisplayUrl);
          if (facebookDisplay != null)
            store.putString("key_profile_fb_display", facebookDisplay);
        }
        else {
          store.putString("key_profile_fb_email", null);
          store.putString("key_profile_fb_display_url", null);
          store.putString("key_profile_fb_display", null);
        }

        JSONObject twitter = null;
        if (links.has("twitter"))
          twitter = links.getJSONObject("twitter");
        if (twitter != null) {
          String twitterUsername = null;
          if (twitter.has("username"))
            twitterUsername = twitter.getString("username");
          String twitterDisplayUrl = null;
          if (twitter.has("display_url"))
            twitterDisplayUrl = twitter.getString("display_url");
          String twitterDisplay = null;
          if (twitter.has("display"))
            twitterDisplay = twitter.getString("display");
          if (twitterUsername != null)
            store.putString("key_profile_twitter_username", twitterUsername);
          if (twitterDisplayUrl != null)
            store.putString("key_profile_twitter_display_url", twitterDisplayUrl);
          if (twitterDisplay != null)
            store.putString("key_profile_twitter_display", twitterDisplay);
        }
        else {
          store.putString("key_profile_twitter_username", null);
          store.putString("key_profile_twitter_display_url", null);
          store.putString("key_profile_twitter_display", null);
        }

        JSONObject linkedin = null;
        if (links.has("linkedin"))
          linkedin = links.getJSONObject("linkedin");
        if (linkedin != null) {
          String linkedinDisplayUrl = null;
          if (linkedin.has("display_url"))
            linkedinDisplayUrl = linkedin.getString("display_url");
          String linkedinDisplay = null;
          if (linkedin.has("display"))
            linkedinDisplay = linkedin.getString("display");
          if (linkedinDisplayUrl != null)
            store.putString("key_profile_linkedin_display_url", linkedinDisplayUrl);
          if (linkedinDisplay != null)
            store.putString("key_profile_linkedin_display", linkedinDisplay);
        }
        else {
          store.putString("key_profile_linkedin_display_url", null);
          store.putString("key_profile_linkedin_display", null);
        }

        JSONObject googlePlus = null;
        if (links.has("googleplus"))
          googlePlus = links.getJSONObject("googleplus");
        if (googlePlus != null) {
          String googlePlusDisplayUrl = null;
          if (googlePlus.has("display_url"))
            googlePlusDisplayUrl = googlePlus.getString("display_url");
          String googleDisplay = null;
          if (googlePlus.has("display"))
            googleDisplay = googlePlus.getString("display");
          if (googlePlusDisplayUrl != null)
            store.putString("key_profile_google_plus_display_url", googlePlusDisplayUrl);
          if (googleDisplay != null)
            store.putString("key_profile_google_plus_display", googleDisplay);
        }
        else {
          store.putString("key_profile_google_plus_display_url", null);
          store.putString("key_profile_google_plus_display", null);
        }

        // The intent carries no extras, so the updated values exist only in Preferences.
        Intent profileUpdated = new Intent("com.pelvetra.gero.broadcast.profileUpdated");
        context.sendBroadcast(profileUpdated);
      }

    } catch (Exception e) {
      Log.e("ProfileResponseHandler", "Failed to process profile response", e);
    }

  }

}
