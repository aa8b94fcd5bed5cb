package com.pelvetra.gero.activity;

import android.net.Uri;

/**
 * Handles the redirect on a separate thread.
 */
final class TwitterRedirectThread extends Thread
{
	final LoginActivity activity;
	final Uri			 uri;

	TwitterRedirectThread(LoginActivity loginactivity, Uri uri1)
	{
		super();
		activity = loginactivity;
		uri = uri1;
	}

	@Override
	public final void run()
	{
		// The prefix includes the host, so other URIs with the same scheme are ignored.
		if (uri != null && uri.toString().startsWith("x-oauthflow-twitter://tweet"))
		{
			activity.socialLoginHelper.handleTwitterCallback(uri);
		}
	}
}
