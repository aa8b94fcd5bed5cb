/*
 * Thread that passes a LinkedIn OAuth redirect to the social login helper. A null URI, or one
 * without the x-oauthflow-linkedin prefix, is ignored.
 */
package com.pelvetra.gero.activity;

import android.net.Uri;

final class LinkedInRedirectThread extends Thread
{
	final LoginActivity activity;
	final Uri			 uri;

	LinkedInRedirectThread(LoginActivity loginactivity, Uri uri1)
	{
		super();
		activity = loginactivity;
		uri = uri1;
	}

	@Override
	public final void run()
	{
		if (uri != null && uri.toString().startsWith("x-oauthflow-linkedin"))
		{
			activity.socialLoginHelper.handleLinkedInCallback(uri);
		}
	}
}
