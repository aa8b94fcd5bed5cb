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
	 * This flow overrides the secret variant; onAccessTokenReceived is not overridden here,
	 * unlike Facebook and Google+.
	 */
	@Override
    public final void onOAuthTokenReceived(String token, String secret)
    {
		clickListener.activity.runOnUiThread(new TwitterAuthSuccessRunnable(this, token, secret));
    }
    
    @Override
    public final void onLoginError(String errMsg)
    {
    	clickListener.activity.runOnUiThread(new TwitterAuthFailureRunnable(this));
    }
}
