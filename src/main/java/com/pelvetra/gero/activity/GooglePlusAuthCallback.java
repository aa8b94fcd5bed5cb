package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class GooglePlusAuthCallback extends LoginCallback
{
	final GooglePlusLinkClickListener clickListener;
	
	GooglePlusAuthCallback(GooglePlusLinkClickListener parent)
	{
		super();
		clickListener = parent;
	}
	
	/**
	 * Google+ login yields a single token, so onAccessTokenReceived is overridden; both outcomes go
	 * to the UI thread.
	 */
	@Override
    public final void onAccessTokenReceived(String token)
    {
		clickListener.activity.runOnUiThread(new GooglePlusAuthSuccessRunnable(this, token));
    }
    
    @Override
    public final void onLoginError(String errMsg)
    {
    	clickListener.activity.runOnUiThread(new GooglePlusAuthFailureRunnable(this));
    }
}
