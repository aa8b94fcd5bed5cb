/*
 * Sets up process-wide services when the app process starts. It turns on ACRA crash reporting,
 * configured by the annotation, and initialises the Universal Image Loader singleton with its
 * default configuration.
 */
package com.pelvetra.gero;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * SILENT mode sends crash reports without asking the user first.
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", 
		mode = ReportingInteractionMode.SILENT,
        resNotifTickerText = R.string.crash_notif_ticker_text,
        resNotifTitle = R.string.crash_notif_title,
        resNotifText = R.string.crash_notif_text,
        resNotifIcon = android.R.drawable.stat_notify_error,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt
)
public class PelvetraApplication extends Application {

    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // ACRA is initialised before the base onCreate runs, so failures in the rest of startup
        // can already be reported.
        super.onCreate();
        // The shared ImageLoader is configured here, before any activity asks it to load an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
