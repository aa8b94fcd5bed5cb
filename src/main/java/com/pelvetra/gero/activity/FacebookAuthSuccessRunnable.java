/*
 * Sends the Facebook access token to the link API with the activity's user id, the click
 * listener's token and the social user id; the activity's photoListener receives the reply.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.api.SocialLinkApi;

final class FacebookAuthSuccessRunnable implements Runnable
{
	final FacebookAuthCallback callback;
	/**
	 * The provider token from login, kept apart from the click listener's token that is sent
	 * alongside it.
	 */
	final String token;
	
	FacebookAuthSuccessRunnable(FacebookAuthCallback parent, String token)
	{
		callback = parent;
		this.token = token;
	}
	
	@Override
	public final void run()
	{
		SocialLinkApi.linkSocialNetworkWithToken(callback.clickListener.activity.userId, callback.clickListener.token, token, 
				callback.clickListener.activity.socialUserId, callback.clickListener.activity.photoListener);
	}
}
