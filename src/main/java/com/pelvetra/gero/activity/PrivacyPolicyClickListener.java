/*
 * Opens the privacy policy address from AppConfig with ACTION_VIEW, then records a tracking event
 * through the about screen.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.TrackingConstants;

final class PrivacyPolicyClickListener implements View.OnClickListener {
	
	final AboutActivity activity;
	
	PrivacyPolicyClickListener(AboutActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyUrl));
		
		activity.startActivity(i);
		// The event is sent once startActivity returns, which does not wait for the viewer.
		activity.trackEvent(TrackingConstants.privacyPolicyEvent, TrackingConstants.privacyPolicyLabel);
	}
}
