package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.social.SocialLoginManager;
import com.pelvetra.gero.util.Preferences;

/**
 * Shows one linked social account and lets the user relink or unlink it. The "type" extra picks
 * the provider.
 */
public class EditSnLinkActivity extends BaseActivity {
	
	TextView accountDisplay;
	Button editButton;
	Button unlinkButton;
	String accountType;
	
	String userId;
	String token;
	
	com.loopj.android.http.AsyncHttpResponseHandler linkCallback;
	com.loopj.android.http.AsyncHttpResponseHandler unlinkCallback;

	public EditSnLinkActivity() {
		super();
		this.linkCallback = new SnLinkCallback(this);
		this.unlinkCallback = new SnUnlinkCallback(this);
	}

	@Override
	protected final boolean shouldStartService() {
		return false;
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Request codes: 7000 and 6000 carry a redirect URI handled on a background thread, 8000
		// goes to the login manager, and 9000 stops the Google+ client.
		SocialLoginManager socialAuth = SocialLoginManager.getInstance();
		if (requestCode == 7000 && resultCode == RESULT_OK) {
			Uri uri = intent.getData();
			LinkedInOauthThread liLink = new LinkedInOauthThread(this, uri, socialAuth);
			liLink.start();
		} else if (requestCode == 8000 && resultCode == RESULT_OK) {
			socialAuth.handleActivityResult(this, requestCode, resultCode, intent);
		} else if (requestCode == 6000 && resultCode == RESULT_OK) {
			Uri uri = intent.getData();
			TwitterTweetThread tTweet = new TwitterTweetThread(this, uri, socialAuth);
			tTweet.start();
		} else if (requestCode == 9000 && resultCode == RESULT_OK) {
			toggleOrientation();
			socialAuth.stopGooglePlusClient();
		} else if (resultCode == RESULT_CANCELED) {
			Runnable runnable = new WebViewClosedRunnable(this);
			runOnUiThread(runnable);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sn_link);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		Intent launcher = this.getIntent();
		// This local variable hides the field until it is copied into it below.
		String accountType = launcher.getStringExtra("type");
		String accountName = launcher.getStringExtra("account_name");

		editButton = (Button) findViewById(R.id.linked_account_edit_btn);
		unlinkButton = (Button) findViewById(R.id.linked_account_unlink_btn);
		accountDisplay = (TextView) findViewById(R.id.linked_account_display);
		accountDisplay.setText(accountName);
		this.accountType = accountType;
		
		// An unrecognised type leaves the edit button without a listener and the title unset, but
		// unlinking stays wired.
		if ("facebook".equals(accountType)) {
			getSupportActionBar().setTitle(this.getString(R.string.facebook));
			FacebookConnectClickListener fbConnect = new FacebookConnectClickListener(this, accountType);
			editButton.setOnClickListener(fbConnect);
		} else if ("twitter".equals(accountType)) {
			getSupportActionBar().setTitle(this.getString(R.string.twitter));
			TwitterConnectClickListener twConnect = new TwitterConnectClickListener(this, accountType);
			editButton.setOnClickListener(twConnect);
		} else if ("googleplus".equals(accountType)) {
			getSupportActionBar().setTitle(this.getString(R.string.google_));
			GooglePlusConnectClickListener gpConnect = new GooglePlusConnectClickListener(this, accountType);
			editButton.setOnClickListener(gpConnect);
		} else if ("linkedin".equals(accountType)) {
			getSupportActionBar().setTitle(this.getString(R.string.linkedin));
			LinkedInConnectClickListener liConnect = new LinkedInConnectClickListener(this, accountType);
			editButton.setOnClickListener(liConnect);
		}
		unlinkButton.setOnClickListener(new UnlinkClickListener(this, accountType));
		
		Preferences prefs = Preferences.getInstance(this);
		// The credentials are read only once, at creation.
		userId = prefs.getString("key_ctm_userId", (String) null);
		token = prefs.getString("key_ctm_token", (String) null);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent cancel = null;
		switch (item.getItemId()) {
		case android.R.id.home:
			cancel = new Intent();
			Activity parent = this;
			parent.setResult(Activity.RESULT_CANCELED, cancel);
			super.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
