/*
 * Opens the terms URL from AppConfig with a view intent, letting the system pick the app that
 * shows it, then records a terms-of-use analytics event through the owning AboutActivity.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.TrackingConstants;

final class AboutLinkClickListener implements View.OnClickListener {

    final AboutActivity activity;

    AboutLinkClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String url = AppConfig.termsUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        
        activity.startActivity(intent);
        
        // Tracking runs after the launch, so if startActivity throws, no event is sent.
        activity.trackEvent(
                TrackingConstants.termsOfUseEvent,
                TrackingConstants.termsOfUseLabel);
    }

}
