package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class TwitterAuthCallback extends LoginCallback
{
	final TwitterLinkClickListener clickListener;
	
	TwitterAuthCallback(TwitterLinkClickListener parent)
	{
		super();
		clickListener = parent;
	}
	
	/**
	 * This flow overrides the secret variant; onAuthorized is not overridden here, unlike Facebook
	 * and Google+.
	 */
	@Override
    public final void onAuthorizedWithSecret(String token, String secret)
    {
		clickListener.activity.runOnUiThread(new TwitterAuthSuccessRunnable(this, token, secret));
    }
    
    @Override
    public final void onAuthFailed(String errMsg)
    {
    	clickListener.activity.runOnUiThread(new TwitterAuthFailureRunnable(this));
    }
}
