/*
 * Receives group broadcasts for ViewRecipientsActivity. For a not-added group, or for a failed
 * add-members action, it passes the rejected numbers from key_group_not_allowed and the group id
 * to showNotAllowedMembers. Other actions, and groupError broadcasts for other group actions,
 * change nothing.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

final class ViewRecipientsReceiver extends BroadcastReceiver {
	final ViewRecipientsActivity activity;

	ViewRecipientsReceiver(ViewRecipientsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {

		if ("com.pelvetra.gero.broadcast.groupNotAdded".equals(intent.getAction())) {
			final String groupId = intent.getStringExtra("key_group_id");
			final Bundle bundle = intent.getExtras();
			// getExtras is null when the intent carries no extras, so senders of these actions
			// must attach them. A missing list arrives as null and is passed on as it is.
			final ArrayList<String> failedMsisdns = bundle
				.getStringArrayList("key_group_not_allowed");

			activity.showNotAllowedMembers(failedMsisdns, groupId);
		} else if ("com.pelvetra.gero.broadcast.groupError".equals(intent.getAction())) {
			final String groupId = intent.getStringExtra("key_group_id");
			final String action = intent.getStringExtra("key_group_action");

			Log.d(ViewRecipientsActivity.logTag, "haller aaaahh");

			// Only add-members errors show the rejected list; errors for other group actions stop
			// after logging.
			if ("add-members".equals(action)) {
				Log.d(ViewRecipientsActivity.logTag, "ano daw");
				final Bundle bundle = intent.getExtras();

				final ArrayList<String> failedMsisdns = bundle
					.getStringArrayList("key_group_not_allowed");

				activity.showNotAllowedMembers(failedMsisdns, groupId);
			}
		}
	}
}
