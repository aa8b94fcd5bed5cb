/*
 * Shows the app tour as swipeable pages in a ViewPager backed by TourPagerAdapter, with a circle
 * indicator that follows the pager. Page changes go to TourPageChangeListener and the skip button
 * goes to TourDoneClickListener; each listener is given this activity.
 */
package com.pelvetra.gero.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class TourActivity extends FragmentActivity {
	
	private static String logTag = ".activity.TourActivity";
	
	private TourPagerAdapter pagerAdapter;
	
	ViewPager pager;
	PageIndicator pageIndicator;
	Button skipButton;
	
	Tracker analyticsTracker;
	
	// Sends a UX event to GA.
	final void trackEvent(String action, String label) {
		if (analyticsTracker != null) {
			analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, action, label, null).build());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour);
	
		// The adapter gets the support fragment manager, which it uses to supply the pages.
		pagerAdapter = new TourPagerAdapter(this, this.getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(pager);
		// Set on the indicator after setViewPager, because the indicator forwards the pager's page
		// changes to this listener.
		pageIndicator.setOnPageChangeListener(new TourPageChangeListener(this));
		
		skipButton = (Button) findViewById(R.id.txt_skip_tour);
		skipButton.setOnClickListener(new TourDoneClickListener(this));
		
		// Assigned after the listeners are attached, so trackEvent drops any event fired before
		// this line.
		analyticsTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
	}
	
 }
