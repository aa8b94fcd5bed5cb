package com.pelvetra.gero.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.pelvetra.gero.constants.TrackingConstants;

import java.util.ArrayList;

/**
 * One page per tab. Each tab's TabInfo is its tag, and list order gives both the page and the tab
 * index.
 */
public final class MainPagerAdapter extends android.support.v4.app.z
		implements android.support.v4.view.cs, android.support.v7.app.d {

	private final ArrayList tabs = new ArrayList();
	private final ActionBar actionBar;
	private final Context context;
	final MainActivity activity;

	public MainPagerAdapter(MainActivity mainactivity,
			ActionBarActivity actionbaractivity) {
		super(actionbaractivity.b);
		activity = mainactivity;
		context = actionbaractivity;
		actionBar = actionbaractivity.n.b();
		// Registers itself on the pager last, once every field its callbacks read is set.
		mainactivity.mViewPager.setAdapter(this);
		mainactivity.mViewPager.setOnPageChangeListener(this);
	}

	public final Fragment a(int i) {
		TabInfo tabinfo = (TabInfo) tabs.get(i);
		// A new fragment is built from the tab's class name on each call, with null arguments.
		return Fragment.instantiate(context, tabinfo.type.getName(),
				tabinfo.args);
	}

	public final void a(int i, float f, int j) {
	}

	public final void a(android.support.v7.app.c tab) {
		Object obj = tab.e();
		// Tabs are matched by identity against the stored TabInfo, so only tags set here can
		// match.
		for (int i = 0; i < tabs.size(); i++)
			if (tabs.get(i) == obj) {
				activity.mViewPager.setCurrentItem(i);
				com.google.analytics.tracking.android.bf tracker = com.google.analytics.tracking.android.ao
						.a(activity).c();
				// Analytics runs only when a tracker exists: page 0 logs an event, and pages 1 and
				// 2 log screen views.
				if (tracker != null)
					switch (i) {
					case 0: // '\0'
						activity.trackEvent(TrackingConstants.MESSAGES_TAB_SELECTED, TrackingConstants.MESSAGES_TAB_ACTION);
						break;
					case 1: // '\001'
						tracker.a(com.google.analytics.tracking.android.au
								.b()
								.a("&cd", TrackingConstants.CONTACTS_SCREEN)
								.a());
						break;
					case 2: // '\002'
						tracker.a(com.google.analytics.tracking.android.au
								.b()
								.a("&cd", TrackingConstants.PROFILE_SCREEN)
								.a());
						break;
					}

				// Runs whether or not a tracker exists.
				activity.onTabChanged();
			}
	}

	public final void a(android.support.v7.app.c tab,
			Class tabType) {
		TabInfo tabinfo = new TabInfo(this, tabType);
		tab.a(tabinfo);
		tab.a(this);
		tabs.add(tabinfo);
		actionBar.a(tab);
		a.notifyChanged();
	}

	public final void a_(int i) {
		actionBar.c(i);
		activity.onTabChanged();
	}

	public final int b() {
		return tabs.size();
	}

	public final void b(int i) {
		if (i == 0)
			activity.hideKeyboard();
	}
}
