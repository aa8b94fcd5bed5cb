/*
 * Keeps the action bar tabs and the ViewPager in step. Each added tab gets a TabInfo tag, the
 * pager builds its fragments from those TabInfo classes, and selecting either a tab or a page
 * moves the other. Tab selections also send analytics and notify the activity of the change.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.pelvetra.gero.constants.TrackingConstants;

import java.util.ArrayList;

public final class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
		implements android.support.v4.view.ViewPager.OnPageChangeListener, ActionBar.TabListener {

	/**
	 * Holds the TabInfo entries in the order they were added; a position in this list is both the
	 * pager page and the action bar tab index.
	 */
	private final ArrayList tabs = new ArrayList();
	private final ActionBar actionBar;
	private final Context context;
	final MainActivity activity;

	public MainPagerAdapter(MainActivity mainactivity,
			ActionBarActivity actionbaractivity) {
		super(actionbaractivity.getSupportFragmentManager());
		activity = mainactivity;
		context = actionbaractivity;
		actionBar = actionbaractivity.getSupportActionBar();
		// The constructor registers the adapter on the activity's pager, so mViewPager must exist
		// before the adapter is built.
		mainactivity.mViewPager.setAdapter(this);
		mainactivity.mViewPager.setOnPageChangeListener(this);
	}

	public final Fragment getItem(int i) {
		// Each call instantiates a new fragment from the tab's class name and passes its args,
		// which TabInfo always sets to null.
		TabInfo tabinfo = (TabInfo) tabs.get(i);
		return Fragment.instantiate(context, tabinfo.type.getName(),
				tabinfo.args);
	}

	public final void onPageScrolled(int i, float f, int j) {
	}

	public final void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
		Object obj = tab.getTag();
		for (int i = 0; i < tabs.size(); i++)
			if (tabs.get(i) == obj) {
				activity.mViewPager.setCurrentItem(i);
				com.google.analytics.tracking.android.Tracker tracker = com.google.analytics.tracking.android.GoogleAnalytics
						.getInstance(activity).getDefaultTracker();
				// Analytics fire only when a default tracker exists: index 0 goes through
				// trackEvent, 1 and 2 send screen views, and other indexes send nothing.
				if (tracker != null)
					switch (i) {
					case 0: // '\0'
						activity.trackEvent(TrackingConstants.MESSAGES_TAB_SELECTED, TrackingConstants.MESSAGES_TAB_ACTION);
						break;
					case 1: // '\001'
						tracker.send(com.google.analytics.tracking.android.MapBuilder
								.createAppView()
								.set("&cd", TrackingConstants.CONTACTS_SCREEN)
								.build());
						break;
					case 2: // '\002'
						tracker.send(com.google.analytics.tracking.android.MapBuilder
								.createAppView()
								.set("&cd", TrackingConstants.PROFILE_SCREEN)
								.build());
						break;
					}

				activity.onTabChanged();
			}
	}

	public final void addTab(ActionBar.Tab tab,
			Class tabType) {
		TabInfo tabinfo = new TabInfo(this, tabType);
		tab.setTag(tabinfo);
		tab.setTabListener(this);
		tabs.add(tabinfo);
		actionBar.addTab(tab);
		notifyDataSetChanged();
	}

	public final void onPageSelected(int i) {
		actionBar.setSelectedNavigationItem(i);
		activity.onTabChanged();
	}

	public final int getCount() {
		return tabs.size();
	}

	public final void onPageScrollStateChanged(int i) {
		// State 0 is the pager's idle state, so the keyboard is hidden once a swipe settles.
		if (i == 0)
			activity.hideKeyboard();
	}

	public final void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
	}

	public final void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
	}
}
