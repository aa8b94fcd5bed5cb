package com.pelvetra.gero.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Drives the migration screen's progress bar, as OauthProgressClient does for the OAuth screen.
 */
final class MigrationChromeClient extends WebChromeClient
{
	final MigrationWebViewActivity activity;

	MigrationChromeClient(MigrationWebViewActivity migrationwebviewactivity)
	{
		activity = migrationwebviewactivity;
	}

	@Override
	public final void onProgressChanged(WebView webview, int i)
	{
		activity.progressBar.setProgress(i);
		activity.progressBar.setVisibility(i < 100 ? View.VISIBLE : View.GONE);
	}
}
