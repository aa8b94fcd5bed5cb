/*
 * Shows one linked social network account and lets the user edit or unlink it. The "type" extra
 * picks the action bar title and the click listener for the edit button, one each for facebook,
 * twitter, googleplus and linkedin. The unlink button is wired for every type. The OAuth flows
 * those listeners start report back through onActivityResult, which passes each result to the
 * shared OAuthManager. A cancel from any flow runs a runnable on the UI thread.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.oauth.OAuthManager;
import com.pelvetra.gero.util.Preferences;

public class EditSnLinkActivity extends BaseActivity {
	
	TextView accountDisplay;
	Button editButton;
	Button unlinkButton;
	String linkType;
	
	String userId;
	String socialUserId;
	
	com.loopj.android.http.AsyncHttpResponseHandler photoListener;
	com.loopj.android.http.AsyncHttpResponseHandler shareListener;

	public EditSnLinkActivity() {
		super();
		// The two response handlers are built in the constructor with this activity, before any
		// view exists.
		this.photoListener = new SnLinkUpdateHandler(this);
		this.shareListener = new SnLinkWebHandler(this);
	}

	@Override
	protected final boolean usesCtmService() {
		return false;
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Request codes: 7000 and 6000 carry a redirect URI handled on a background thread, 8000
		// goes to the login manager, and 9000 (Google+ approval) connects the Google+ client again.
		OAuthManager socialAuth = OAuthManager.getInstance();
		// Results with RESULT_OK but an unlisted request code fall through every branch and are
		// ignored.
		if (requestCode == 7000 && resultCode == RESULT_OK) {
			Uri uri = intent.getData();
			// The redirect URI from the login page is handled on its own thread, away from the UI
			// thread. Twitter, code 6000, does the same below.
			LinkedInOAuthRedirectThread liLink = new LinkedInOAuthRedirectThread(this, uri, socialAuth);
			liLink.start();
		} else if (requestCode == 8000 && resultCode == RESULT_OK) {
			socialAuth.onActivityResult2(this, requestCode, resultCode, intent);
		} else if (requestCode == 6000 && resultCode == RESULT_OK) {
			Uri uri = intent.getData();
			TwitterOAuthRedirectThread tTweet = new TwitterOAuthRedirectThread(this, uri, socialAuth);
			tTweet.start();
		} else if (requestCode == 9000 && resultCode == RESULT_OK) {
			// The orientation is locked before reconnecting, so a rotation does not recreate the
			// activity while the Google+ client connects.
			lockCurrentOrientation();
			socialAuth.reconnectGooglePlus();
		} else if (resultCode == RESULT_CANCELED) {
			Runnable runnable = new WebClientClosedRunnable(this);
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
		// Copied into the linkType field below.
		String accountType = launcher.getStringExtra("type");
		String accountName = launcher.getStringExtra("account_name");

		editButton = (Button) findViewById(R.id.linked_account_edit_btn);
		unlinkButton = (Button) findViewById(R.id.linked_account_unlink_btn);
		accountDisplay = (TextView) findViewById(R.id.linked_account_display);
		accountDisplay.setText(accountName);
		this.linkType = accountType;
		
		// For a type outside the four listed, the title stays as it is and the edit button gets no
		// click listener, but unlink is still wired.
		if ("facebook".equals(accountType)) {
			getSupportActionBar().setTitle(this.getString(R.string.facebook));
			FacebookLinkClickListener fbConnect = new FacebookLinkClickListener(this, accountType);
			editButton.setOnClickListener(fbConnect);
		} else if ("twitter".equals(accountType)) {
			getSupportActionBar().setTitle(this.getString(R.string.twitter));
			TwitterLinkClickListener twConnect = new TwitterLinkClickListener(this, accountType);
			editButton.setOnClickListener(twConnect);
		} else if ("googleplus".equals(accountType)) {
			getSupportActionBar().setTitle(this.getString(R.string.google_));
			GooglePlusLinkClickListener gpConnect = new GooglePlusLinkClickListener(this, accountType);
			editButton.setOnClickListener(gpConnect);
		} else if ("linkedin".equals(accountType)) {
			getSupportActionBar().setTitle(this.getString(R.string.linkedin));
			LinkedInLinkClickListener liConnect = new LinkedInLinkClickListener(this, accountType);
			editButton.setOnClickListener(liConnect);
		}
		unlinkButton.setOnClickListener(new SnLinkUnlinkClickListener(this, accountType));
		
		// The ids are read once at creation, unlike EditPhotoActivity, which reads them on every
		// start.
		Preferences prefs = Preferences.getInstance(this);
		userId = prefs.getString("key_ctm_userId", (String) null);
		socialUserId = prefs.getString("key_ctm_token", (String) null);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent cancel = null;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation ends the screen with RESULT_CANCELED and an empty intent. The item is
			// still passed to the superclass afterward.
			cancel = new Intent();
			Activity parent = this;
			parent.setResult(Activity.RESULT_CANCELED, cancel);
			super.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
