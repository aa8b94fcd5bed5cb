/*
 * Watches each page load in the OAuth web view and ends the screen once a URL begins with the
 * redirect prefix given at construction.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Referenced classes of package com.pelvetra.gero.activity:
//            OauthWebViewActivity

final class OauthRedirectClient extends WebViewClient
{

	final OauthWebViewActivity activity;
	final String redirectPrefix;

	@Override
	public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
	{
		Uri uri = Uri.parse(s);
		// On a match, the full redirect URI is returned as result data with RESULT_OK (-1) and the
		// activity finishes without calling super.
		if(s.startsWith(redirectPrefix))
		{
			Intent intent = new Intent();
			intent.setData(uri);
			activity.setResult(-1, intent);
			activity.hideLoadingBar();
			activity.finish();
			return;
		} else
		{
			super.onPageStarted(webview, s, bitmap);
			return;
		}
	}

	@Override
	public final void onReceivedError(WebView webview, int i, String s, String s1)
	{
		// Load errors only hide the loading bar, and the screen stays open.
		activity.loadingBar.setVisibility(View.GONE);
	}

	OauthRedirectClient(OauthWebViewActivity oauthwebviewactivity, String s)
	{
		activity = oauthwebviewactivity;
		redirectPrefix = s;
	}
}
