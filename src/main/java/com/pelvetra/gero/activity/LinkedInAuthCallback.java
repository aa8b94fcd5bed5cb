/*
 * Receives the LinkedIn login outcome; LinkedIn yields a token and secret pair, so the secret
 * variant is overridden, and each outcome is posted to the activity's UI thread.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class LinkedInAuthCallback extends LoginCallback
{
	final LinkedInLinkClickListener clickListener;
	
	LinkedInAuthCallback(LinkedInLinkClickListener parent)
	{
		super();
		clickListener = parent;
	}
	
	@Override
    public final void onOAuthTokenReceived(String token, String secret)
    {
		clickListener.activity.runOnUiThread(new LinkedInAuthSuccessRunnable(this, token, secret));
    }
    
    @Override
    public final void onLoginError(String errMsg)
    {
    	clickListener.activity.runOnUiThread(new LinkedInAuthFailureRunnable(this));
    }
}
