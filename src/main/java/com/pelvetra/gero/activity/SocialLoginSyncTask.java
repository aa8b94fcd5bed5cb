/*
 * Runs on the UI thread after a 200 social login. It clears the display and display-url
 * preferences for the provider held by SocialLoginHandler. It then fetches profile details with
 * the stored user id and token, and SocialLoginSyncHandler gets the reply.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.Preferences;

final class SocialLoginSyncTask implements Runnable {
    final SocialLoginHandler owner;

    SocialLoginSyncTask(SocialLoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // These are read before the clearing below; missing values default to empty strings.
        String ctmId = Preferences.getInstance(this.owner.activity).getString("key_ctm_userId", "");
        String token = Preferences.getInstance(this.owner.activity).getString("key_ctm_token", "");
        Preferences pref = Preferences.getInstance(this.owner.activity);
        // Matching is exact and case-sensitive. Because equals is called on the literal, a null
        // provider falls through without error. An unrecognised provider clears nothing but still
        // reaches the fetch. For example, "twitter" clears only the two twitter keys.
        if ("facebook".equals(this.owner.provider)) {
            pref.putString("key_profile_fb_display", null);
            pref.putString("key_profile_fb_display_url", null);
        } else if ("twitter".equals(this.owner.provider)) {
            pref.putString("key_profile_twitter_display", null);
            pref.putString("key_profile_twitter_display_url", null);
        } else if ("googleplus".equals(this.owner.provider)) {
            pref.putString("key_profile_google_plus_display", null);
            pref.putString("key_profile_google_plus_display_url", null);
        } else if ("linkedin".equals(this.owner.provider)) {
            pref.putString("key_profile_linkedin_display", null);
            pref.putString("key_profile_linkedin_display_url", null);
        }
        ProfileApi.fetchProfileDetails(ctmId, token,
                new SocialLoginSyncHandler(this, Preferences.getInstance(this.owner.activity), this.owner.activity.getApplicationContext()));
    }
}
