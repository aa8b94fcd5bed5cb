/*
 * Done-button handler for the tour. It logs the skip-tour event and finishes TourActivity with
 * RESULT_OK for its caller.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;

final class TourDoneClickListener implements View.OnClickListener {
	final TourActivity activity;

	TourDoneClickListener(TourActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View arg0) {
		activity.trackEvent(TrackingConstants.skipTourEvent, TrackingConstants.skipLabel);

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
