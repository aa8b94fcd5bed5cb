package com.pelvetra.gero.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the migration page for its redirect back to the app,
 * gero-migration://done?userId=ID&token=TOKEN. With both values the screen finishes with
 * RESULT_OK and them as key_ctm_userId and key_ctm_token (read by LauncherActivity for request
 * 10000); any other gero-migration: URL finishes with RESULT_CANCELED.
 */
final class MigrationWebViewClient extends WebViewClient
{
	static final String redirectPrefix = "gero-migration:";

	final MigrationWebViewActivity activity;

	MigrationWebViewClient(MigrationWebViewActivity migrationwebviewactivity)
	{
		activity = migrationwebviewactivity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String s)
	{
		if (s.startsWith(redirectPrefix))
		{
			Uri uri = Uri.parse(s);
			String userId = uri.getQueryParameter("userId");
			String token = uri.getQueryParameter("token");
			Intent intent = new Intent();
			if (userId != null && token != null)
			{
				intent.putExtra("key_ctm_userId", userId);
				intent.putExtra("key_ctm_token", token);
				activity.setResult(MigrationWebViewActivity.RESULT_OK, intent);
			}
			else
			{
				activity.setResult(MigrationWebViewActivity.RESULT_CANCELED, intent);
			}
			activity.finish();
			return true;
		}
		return false;
	}

	@Override
	public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
	{
		// A redirect that reaches the page load (e.g. from a server 302) is caught here too.
		if (s.startsWith(redirectPrefix))
		{
			shouldOverrideUrlLoading(webview, s);
			return;
		}
		super.onPageStarted(webview, s, bitmap);
	}

	@Override
	public final void onReceivedError(WebView webview, int i, String s, String s1)
	{
		// On a load error only the progress bar is hidden; the page and screen stay.
		activity.progressBar.setVisibility(View.GONE);
	}
}
