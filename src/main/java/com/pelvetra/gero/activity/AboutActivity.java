/*
 * Shows the about screen. onCreate sets up the action bar with an up arrow and sends an app-view
 * hit when a default tracker exists. It fills the version label from the installed package and
 * attaches click listeners to the terms, privacy and description labels. Pressing home cancels
 * with an empty result intent and finishes.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class AboutActivity extends BaseActivity {
	TextView versionView, descriptionView, termsView, privacyView;
	Tracker tracker;

	// Sends an analytics event for the about screen.
	final void trackEvent(String action, String label) {
		// Sends nothing when getDefaultTracker returned null in onCreate, or before onCreate has
		// stored the tracker; the event value is always passed as null.
		if (tracker != null) {
			tracker.send(MapBuilder.createEvent(TrackingConstants.aboutEventCategory, action, label, null).build());
		}
	}

	@Override
	protected final boolean usesCtmService() {
		// Returning false keeps BaseActivity from starting or binding CTMService, so ctmService
		// stays null on this screen.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Kept in a field so trackEvent can reuse it; it may be null, hence both null checks.
		tracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
	      if( tracker != null ) {
	        tracker.send(MapBuilder.createAppView()
	          .set( "&cd", TrackingConstants.aboutPelvetraEvent )
	          .build()
	        );
	      }
		versionView = (TextView) findViewById(R.id.tv_version);
		// If the package lookup throws, the exception is swallowed and the version label keeps
		// whatever text the layout gave it.
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			versionView.setText("Version " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		termsView = (TextView) findViewById(R.id.tv_terms);
		termsView.setOnClickListener(new AboutLinkClickListener(this));
		privacyView = (TextView) findViewById(R.id.tv_privacy);
		privacyView.setOnClickListener(new PrivacyPolicyClickListener(this));
		descriptionView = (TextView) findViewById(R.id.tv_description);
		descriptionView.setOnClickListener(new HomepageClickListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The caller receives RESULT_CANCELED with an empty intent; the item is still passed
			// on to super afterwards.
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
