/*
 * Logs a browse-tour event each time the pager selects a page; scroll progress and scroll-state
 * changes are ignored.
 */
package com.pelvetra.gero.activity;

import android.support.v4.view.ViewPager;

import com.pelvetra.gero.constants.TrackingConstants;

final class TourPageChangeListener implements ViewPager.OnPageChangeListener {
	final TourActivity activity;

	TourPageChangeListener(TourActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
		// do nothing here
	}

	@Override
	public final void onPageSelected(final int arg0) {
		// The page index is not sent, so every selection, forward or back, is logged with
		// nextLabel.
		activity.trackEvent(TrackingConstants.browseTourEvent, TrackingConstants.nextLabel);
	}

	@Override
	public final void onPageScrollStateChanged(final int arg0) {
		// do nothing here
	}
}
