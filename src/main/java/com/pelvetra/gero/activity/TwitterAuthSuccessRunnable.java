/*
 * Sends the Twitter token and secret to the link API's secret variant with the activity's user id,
 * the listener's token and the social user id; photoListener handles the reply.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.api.SocialLinkApi;

final class TwitterAuthSuccessRunnable implements Runnable
{
	final TwitterAuthCallback callback;
	/**
	 * The provider's token and secret from login, separate from the click listener's token.
	 */
	final String token, secret;
	
	TwitterAuthSuccessRunnable(TwitterAuthCallback parent, String token, String secret)
	{
		callback = parent;
		this.token = token;
		this.secret = secret;
	}
	
	@Override
	public final void run()
	{
		SocialLinkApi.linkSocialNetworkWithSecret(callback.clickListener.activity.userId, callback.clickListener.token, token, 
				callback.clickListener.activity.socialUserId, secret, callback.clickListener.activity.photoListener);
	}
}
