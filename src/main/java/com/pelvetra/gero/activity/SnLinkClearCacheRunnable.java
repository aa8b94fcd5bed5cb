/*
 * After a successful link change, clears the cached display name and URL for the activity's link
 * type, then requests fresh profile details whose callback closes the screen.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.Preferences;

final class SnLinkClearCacheRunnable implements Runnable
{
	final SnLinkUpdateHandler handler;
	
	SnLinkClearCacheRunnable(SnLinkUpdateHandler parent)
	{
		handler = parent;
	}
	
	@Override
	public final void run()
	{
		// The keys are cleared before the refresh is requested, so even a failed refresh leaves no
		// stale display data for this provider.
		final Preferences preferences = Preferences.getInstance(handler.activity);
		
		//we remove the cached Social Network data immediately
	    if("facebook".equals(handler.activity.linkType))
	    {
	    	// Writing null to a provider's two keys drops its cached display data; the link types
	    	// compared are facebook, twitter, googleplus and linkedin, and equals on the literal
	    	// lets any other value, or null, clear nothing.
	    	preferences.putString("key_profile_fb_display", null);
	    	preferences.putString("key_profile_fb_display_url", null);
	    }
	    else if("twitter".equals(handler.activity.linkType))
	    {
	    	preferences.putString("key_profile_twitter_display", null);
	    	preferences.putString("key_profile_twitter_display_url", null);
	    }
	    else if("googleplus".equals(handler.activity.linkType))
	    {
	    	preferences.putString("key_profile_google_plus_display", null);
	    	preferences.putString("key_profile_google_plus_display_url", null);
	    }
	    else if("linkedin".equals(handler.activity.linkType))
	    {
	    	preferences.putString("key_profile_linkedin_display", null);
	    	preferences.putString("key_profile_linkedin_display_url", null);
	    }
	    
	    //refresh the profile
	    ProfileApi.fetchProfileDetails(handler.activity.userId, handler.activity.socialUserId, new SnLinkRefreshCallback(this, Preferences.getInstance(handler.activity), handler.activity.getApplicationContext()));
	}
}
