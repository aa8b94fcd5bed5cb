/*
 * Receives the Facebook login outcome from the OAuth manager and hands each result to the
 * activity's UI thread: a token starts the account link, an error undoes the waiting state.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.oauth.LoginCallback;

final class FacebookAuthCallback extends LoginCallback
{
	final FacebookLinkClickListener clickListener;
	
	FacebookAuthCallback(FacebookLinkClickListener parent)
	{
		super();
		clickListener = parent;
	}
	
	@Override
	public final void onAccessTokenReceived(String token) 
	{
		// Posting through runOnUiThread keeps the link call and any UI work on the UI thread,
		// whatever thread delivers the token.
		clickListener.activity.runOnUiThread(new FacebookAuthSuccessRunnable(this, token));
	}
	
	@Override
	public final void onLoginError(String errMsg) 
	{
		clickListener.activity.runOnUiThread(new FacebookAuthFailureRunnable(this));
	}
}
