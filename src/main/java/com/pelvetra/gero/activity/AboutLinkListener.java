/*
 * Handles a click on the about screen by opening the terms-of-use address in an app that can view
 * it, then logging a tracking event for the tap.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.constants.AppConfig;

final class AboutLinkListener implements View.OnClickListener {
	final AboutActivity activity;

	AboutLinkListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.termsUrl));
		// If no installed app handles the view intent, startActivity throws, so the event below is
		// never tracked.
		activity.startActivity(intent);
		activity.trackEvent(TrackingConstants.termsOfUseEvent,
				TrackingConstants.termsOfUseLabel);
	}
}
