/*
 * Acts on the share dialog's list choice in MainActivity. Index 0 opens a system chooser with the
 * share text, index 1 sends the email text, and index 2 opens ContactPickerActivity with
 * key_invite true. Each branch records its own tracking event after starting the activity, and any
 * other index does nothing.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;

final class ShareOptionsClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ShareOptionsClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	public final void onClick(DialogInterface dialog, int i) {
		// share via intent
		if (i == 0) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.putExtra("android.intent.extra.TEXT", activity.getResources().getString(R.string.share_with_friends_share));
			intent.setType("text/plain");
			// Wrapping in createChooser makes the system list every app that accepts a text/plain
			// SEND instead of using a default.
			activity.startActivity(Intent.createChooser(intent, "Share"));

			activity.trackEvent(TrackingConstants.shareWithFriendsIntentEvent, TrackingConstants.shareWithFriendsIntentLabel);
		}

		// share via email
		if (i == 1) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("plain/text");
			intent.putExtra("android.intent.extra.TEXT", activity.getResources().getString(R.string.share_with_friends_email));
			activity.startActivity(intent);

			activity.trackEvent(TrackingConstants.shareWithFriendsEmailEvent, TrackingConstants.shareWithFriendsEmailLabel);
		}

		if (i == 2) {
			Intent intent = new Intent(activity, ContactPickerActivity.class);
			intent.putExtra("key_invite", true);
			activity.startActivity(intent);

			activity.trackEvent(TrackingConstants.shareWithFriendsSmsEvent, TrackingConstants.shareWithFriendsSmsLabel);
		}
	}
}
