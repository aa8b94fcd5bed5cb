/*
 * Starts Google+ linking: locks the current orientation and connects through the OAuth manager,
 * whose callback later posts the success or failure runnable.
 */
package com.pelvetra.gero.activity;

import android.view.View;

import com.pelvetra.gero.oauth.OAuthManager;

final class GooglePlusLinkClickListener implements View.OnClickListener
{
	final EditSnLinkActivity activity;
	final String token;
	
	GooglePlusLinkClickListener(EditSnLinkActivity activity, String token)
	{
		this.activity = activity;
		this.token = token;
	}
	
	@Override
	public final void onClick(View v) 	
	{
		final OAuthManager authClient = OAuthManager.getInstance();
		
		// No progress dialog is shown at this point; GooglePlusAuthSuccessRunnable shows one once
		// a token arrives.
		activity.lockCurrentOrientation();
		
		//authenticate with google
		authClient.connectGooglePlus(new GooglePlusAuthCallback(this), activity);
	}
}
