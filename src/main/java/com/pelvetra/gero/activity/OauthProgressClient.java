/*
 * Mirrors WebView page-load progress in the OAuth screen's loading bar. Below 100 it shows the bar
 * with that value, and at 100 it hides the bar.
 */
package com.pelvetra.gero.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OauthProgressClient extends WebChromeClient
{

	final OauthWebViewActivity activity;

	@Override
	public final void onProgressChanged(WebView webview, int i)
	{	
		if(i < 100)
		{
			activity.loadingBar.setProgress(i);
			if(activity.loadingBar.getVisibility() == View.GONE)
				activity.loadingBar.setVisibility(View.VISIBLE);
		}
		activity.loadingBar.setProgress(i);
		if(i == 100)
			activity.loadingBar.setVisibility(View.GONE);
	}

	OauthProgressClient(OauthWebViewActivity oauthwebviewactivity)
	{
		activity = oauthwebviewactivity;
	}
}
