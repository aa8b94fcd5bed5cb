/*
 * Shows an OAuth page in a WebView and reports back to the caller through the activity result.
 * onCreate sets the action bar title from key_sn_name, loads key_oauth_url, and passes the
 * key_oauth_url_scheme value to OauthRedirectClient; OauthProgressClient receives page progress.
 * hideLoadingBar has package access, so helpers in the same package can reach it. Back and Up both
 * set RESULT_CANCELED with an empty intent before finishing.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelvetra.gero.R;

public class OauthWebViewActivity extends ActionBarActivity {

	private static String logTag = ".activity.OauthWebViewActivity";
	ProgressBar loadingBar;
	boolean resultSet = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oauth_web_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Extras are read without null checks, so the launching intent must carry them.
		getSupportActionBar().setTitle(getIntent().getExtras().getString("key_sn_name"));
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		
		WebView web = (WebView) findViewById(R.id.webView1);
		String oauthUrl = getIntent().getExtras().getString("key_oauth_url");
		String intentUrl = getIntent().getExtras().getString("key_oauth_url_scheme");
		
		// The URL-scheme extra is handed to OauthRedirectClient along with this activity.
		web.setWebViewClient(new OauthRedirectClient(this, intentUrl));
		web.setWebChromeClient(new OauthProgressClient(this));
		// JavaScript, DOM storage and plugins are switched on before the page loads.
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.getSettings().setDomStorageEnabled(true);

		web.loadUrl(oauthUrl);
	}

	void hideLoadingBar() {
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.oauth_web_view, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is treated as a cancellation, and super still receives the event after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on action bar items
		switch (item.getItemId()) {
			// Up behaves like back: a cancelled result, then finish.
			case android.R.id.home:
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
		
		}
		return super.onOptionsItemSelected(item);
	}

}
