/*
 * Hands a LinkedIn OAuth redirect URI to the OAuth manager on its own thread, so the manager's
 * handling runs off the caller's thread.
 */
package com.pelvetra.gero.activity;

import android.net.Uri;

import com.pelvetra.gero.oauth.OAuthManager;

final class LinkedInOAuthRedirectThread extends Thread
{
	final EditSnLinkActivity activity;
	final Uri uri;
	final OAuthManager authClient;
	
	LinkedInOAuthRedirectThread(EditSnLinkActivity activity, Uri uri, OAuthManager authClient)
	{
		super();
		
		this.activity = activity;
		this.uri = uri;
		this.authClient = authClient;
	}
	
	@Override
	public final void run()
	{
		// A null URI or one from another flow, such as the Twitter prefix, fails this check and is
		// dropped.
		if(uri != null && uri.toString().startsWith("x-oauthflow-linkedin")) 
	   	{
	        authClient.handleLinkedInCallback(uri);
	    }
	}
}
