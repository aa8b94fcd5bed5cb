/*
 * Hands a Twitter OAuth redirect URI to the OAuth manager on its own thread, so the manager's
 * handling runs off the caller's thread.
 */
package com.pelvetra.gero.activity;

import android.net.Uri;

import com.pelvetra.gero.oauth.OAuthManager;

final class TwitterOAuthRedirectThread extends Thread
{
	final EditSnLinkActivity activity;
	final Uri uri;
	final OAuthManager authClient;
	
	TwitterOAuthRedirectThread(EditSnLinkActivity activity, Uri uri, OAuthManager authClient)
	{
		super();
		
		this.activity = activity;
		this.uri = uri;
		this.authClient = authClient;
	}
	
	@Override
	public final void run()
	{
		// A null URI, or one not starting with the full Twitter prefix including the tweet host,
		// such as a LinkedIn redirect, is ignored.
		if(uri != null && uri.toString().startsWith("x-oauthflow-twitter://tweet")) 
        {
            authClient.handleTwitterCallback(uri);
        }
	}
}
