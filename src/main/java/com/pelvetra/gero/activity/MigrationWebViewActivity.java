/*
 * Shows a web page in a WebView for a migration login, taking the URL from the starting intent's
 * "key_migration_login_url" extra and turning on JavaScript, DOM storage and plugins before
 * loading it. Page events go to MigrationWebViewClient and MigrationChromeClient, each given this
 * activity. Pressing the back key or the action bar's home button ends the activity with
 * RESULT_CANCELED and an empty result intent.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelvetra.gero.R;

public class MigrationWebViewActivity extends ActionBarActivity {

	/**
	 * Found in onCreate and left reachable within the package.
	 */
	ProgressBar progressBar;
	private static String logTag = ".activity.MigrationWebViewActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oauth_web_view);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Migration");
		
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		
		WebView mWebView = (WebView) findViewById(R.id.webView1);
		// The caller must supply extras. With none, getExtras() returns null and this line throws
		// before anything loads.
		String migrationLoginURL = getIntent().getExtras().getString("key_migration_login_url"); 
		
		// Both clients are set before loadUrl so they see the first page load.
		mWebView.setWebViewClient(new MigrationWebViewClient(this));
		mWebView.setWebChromeClient(new MigrationChromeClient(this));
		WebSettings ws = mWebView.getSettings();
	    ws.setJavaScriptEnabled(true);
	    ws.setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl(migrationLoginURL);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.oauth_web_view, menu);
		return true;
	}

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            // Back always cancels and closes the activity rather than stepping back through the
            // WebView's page history.
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                Intent data = new Intent();
            	setResult(RESULT_CANCELED, data);                
                finish();
            }

            return super.onKeyDown(keyCode, event);
        }
	    
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

			switch (id) {
			// Up is handled like the back key, so the caller sees RESULT_CANCELED either way.
			case android.R.id.home:
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data); 
				finish();
				break;
			}

			return super.onOptionsItemSelected(item);
		}
}
