/*
 * Answers the contact-import confirmation dialog in MainActivity. The positive button logs a
 * confirm event and starts InitDataTask; any other button logs a cancel event and dismisses the
 * dialog.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.Preferences;

final class AutoSyncChoiceListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final boolean autoSync;

	AutoSyncChoiceListener(MainActivity mainactivity, boolean flag) {
		activity = mainactivity;
		autoSync = flag;
	}

	public final void onClick(DialogInterface dialog, int i) {
		if (i == DialogInterface.BUTTON_POSITIVE) {
			activity.trackEvent(TrackingConstants.contactImportConfirmedEvent, TrackingConstants.confirmLabel);

			// The auto-sync preference is written only when the listener was built with autoSync
			// true; otherwise the stored value is left as it was, whichever button was pressed.
			if (autoSync) {
				Preferences preferences = Preferences.getInstance(activity);
				preferences.putBoolean("key_allow_autosync_contacts", true);
			}
			new InitDataTask(activity, (byte)0).execute(new Void[0]);

		} else {
			activity.trackEvent(TrackingConstants.contactImportCancelledEvent, TrackingConstants.cancelLabel);

			if (autoSync) {
				Preferences preferences = Preferences.getInstance(activity);
				preferences.putBoolean("key_allow_autosync_contacts", false);
			}
			dialog.dismiss();
		}
	}
}
