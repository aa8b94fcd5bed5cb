/*
 * Handles the response to a profile fetch: it parses the JSON body and saves each field that is
 * present into PreferencesUtil under fixed keys. Fields missing from the response leave any value
 * stored earlier in place. The nested objects for photo URIs and for linked accounts are read the
 * same way, one key at a time. A profileUpdated broadcast goes out only when the response has a
 * links object, after its fields are stored. Any exception, such as unparseable text or a
 * non-object where an object is read, ends processing silently and keeps the writes already made.
 */
package com.pelvetra.gero.http;

import android.content.Context;
import android.content.Intent;

import com.pelvetra.gero.util.PreferencesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class GetProfileHandler extends AsyncHttpResponseHandler {
	
    /**
     * Store that receives every parsed value; this handler never removes anything from it.
     */
    private PreferencesUtil mPrefs;
    /**
     * Used only to send the profileUpdated broadcast.
     */
    private Context mContext;
    
    public GetProfileHandler(PreferencesUtil prefs, Context applicationContext) {
    	mPrefs = prefs;
    	mContext = applicationContext;
	}
	
	/**
	 * Only the success callback is overridden here, so a failed request stores nothing.
	 */
	@Override
	public void onSuccess(int statusCode, String response) {
		try {
			JSONObject responseObject = new JSONObject(response);
			
			String ctmUserId = null;
			// Every field follows the same pattern: it is read only if its key exists and stored
			// only if non-null, so a missing key never overwrites a stored value.
			if (responseObject.has("ctm_id")){
				ctmUserId = responseObject.getString("ctm_id");
			}
			if (ctmUserId != null) {
				mPrefs.putString("key_ctm_userId", ctmUserId);
			}
			
			String displayName = null;
			if (responseObject.has("display_name")) {
				displayName = responseObject.getString("display_name");
			}
			if (displayName != null) {
				mPrefs.putString("key_profile_display_name", displayName);
			}
			
			String countryCode = null;
			if (responseObject.has("country_code")) {
				countryCode = responseObject.getString("country_code");
			}
			if (countryCode != null) {
				mPrefs.putString("key_profile_country_code", countryCode);
			}
			
			String status = null;
			if (responseObject.has("status")) {
				status = responseObject.getString("status");
			}
			if (status != null) {
				mPrefs.putString("key_profile_status", status);
			}
			
			JSONObject displayPhotoUris = null;
			// getJSONObject throws if display_photo_uris is present but not an object, and that
			// skips this field and every later one.
			if (responseObject.has("display_photo_uris")) {
				displayPhotoUris = responseObject.getJSONObject("display_photo_uris");
			}
			if (displayPhotoUris != null) {
				String profileThumbPhotoUri = null;
				if (displayPhotoUris.has("thumb")) {
					profileThumbPhotoUri = displayPhotoUris.getString("thumb");
				}
				String profileCoverPhotoUri = null;
				if (displayPhotoUris.has("cover")) {
					profileCoverPhotoUri = displayPhotoUris.getString("cover");
				}
				
				if (profileThumbPhotoUri != null) {
					mPrefs.putString("key_profile_pic_thumb_uri", profileThumbPhotoUri);
				}
				if (profileCoverPhotoUri != null) {
					mPrefs.putString("key_profile_pic_cover_uri", profileCoverPhotoUri);
				}
			}
			
			JSONObject linksObj = null;
			if (responseObject.has("links")) {
				linksObj = responseObject.getJSONObject("links");
			}
			if (linksObj != null){
				String msisdn = null;
				if (linksObj.has("msisdn")){
					msisdn = linksObj.getString("msisdn");
				}
				// A linked msisdn also marks the number verified. When the msisdn is absent, the
				// flag is not reset to false.
				if (msisdn != null) {
					mPrefs.putString("key_profile_msisdn", msisdn);
					mPrefs.putBoolean("key_profile_msisdn_verified", true);
				}
				
				// Each network object (facebook, twitter, linkedin, googleplus) is optional. Each
				// stores its display_url and display, and facebook also stores email while twitter
				// also stores username.
				JSONObject fbObj = null;
				if (linksObj.has("facebook")) {
					fbObj = linksObj.getJSONObject("facebook");
				}
				if (fbObj != null){
					String fbEmail = null;
					if (fbObj.has("email")) {
						fbEmail = fbObj.getString("email");
					}
					String fbDisplayUrl = null;
					if (fbObj.has("display_url")) {
						fbDisplayUrl = fbObj.getString("display_url");
					}
					String fbDisplayName = null;
					if (fbObj.has("display")) {
						fbDisplayName = fbObj.getString("display");
					}
					if (fbEmail != null) {
						mPrefs.putString("key_profile_fb_email", fbEmail);
					}
					if (fbDisplayUrl != null){
						mPrefs.putString("key_profile_fb_display_url", fbDisplayUrl);
					}
					if (fbDisplayName != null) {
						mPrefs.putString("key_profile_fb_display", fbDisplayName);
					}
				}
				JSONObject twitterObj = null;
				if (linksObj.has("twitter")) {
					twitterObj = linksObj.getJSONObject("twitter");
				}
				if (twitterObj != null){
					String twitterUsername = null;
					if (twitterObj.has("username")) {
						twitterUsername = twitterObj.getString("username");
					}
					String twitterDisplayUrl = null;
					if (twitterObj.has("display_url")) {
						twitterDisplayUrl = twitterObj.getString("display_url");
					}
					String twitterDisplayName = null;
					if (twitterObj.has("display")) {
						twitterDisplayName = twitterObj.getString("display");
					}
					if (twitterUsername != null) {
						mPrefs.putString("key_profile_twitter_username", twitterUsername);
					}
					if (twitterDisplayUrl != null){
						mPrefs.putString("key_profile_twitter_display_url", twitterDisplayUrl);
					}
					if (twitterDisplayName != null) {
						mPrefs.putString("key_profile_twitter_display", twitterDisplayName);
					}
				}
				JSONObject linkedinObj = null;
				if (linksObj.has("linkedin")) {
					linkedinObj = linksObj.getJSONObject("linkedin");
				}
				if (linkedinObj != null){
					String linkedinDisplayUrl = null;
					if (linkedinObj.has("display_url")) {
						linkedinDisplayUrl = linkedinObj.getString("display_url");
					}
					String linkedinDisplayName = null;
					if (linkedinObj.has("display")) {
						linkedinDisplayName = linkedinObj.getString("display");
					}
					if (linkedinDisplayUrl != null){
						mPrefs.putString("key_profile_linkedin_display_url", linkedinDisplayUrl);
					}
					if (linkedinDisplayName != null) {
						mPrefs.putString("key_profile_linkedin_display", linkedinDisplayName);
					}
				}
				JSONObject googlePlusObj = null;
				if (linksObj.has("googleplus")) {
					googlePlusObj = linksObj.getJSONObject("googleplus");
				}
				if (googlePlusObj != null){
					String googlePlusDisplayUrl = null;
					if (googlePlusObj.has("display_url")) {
						googlePlusDisplayUrl = googlePlusObj.getString("display_url");
					}
					String googlePlusDisplayName = null;
					if (googlePlusObj.has("display")) {
						googlePlusDisplayName = googlePlusObj.getString("display");
					}
					if (googlePlusDisplayUrl != null){
						mPrefs.putString("key_profile_google_plus_display_url", googlePlusDisplayUrl);
					}
					if (googlePlusDisplayName != null) {
						mPrefs.putString("key_profile_google_plus_display", googlePlusDisplayName);
					}
				}
				
				// Sent only here, inside the links block, so a response without links updates
				// preferences but notifies no listeners.
				Intent broadcast = new Intent("com.pelvetra.gero.broadcast.profileUpdated");
				mContext.sendBroadcast(broadcast);
				
			}			
		} catch (Exception e) {
			// malformed profile responses are ignored
		}
	}

}
