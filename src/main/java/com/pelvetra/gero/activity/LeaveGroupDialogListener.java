/*
 * Listens to the leave-group confirmation dialog. On the positive button it queues the group
 * leave, flushes group packets, hides the keyboard and finishes the recipients screen with
 * RESULT_OK and a key_leave_group extra.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LeaveGroupDialogListener implements DialogInterface.OnClickListener {
	final ViewRecipientsActivity activity;

	final String groupId;

	LeaveGroupDialogListener(ViewRecipientsActivity activity, String groupId) {
		this.activity = activity;
		this.groupId = groupId;
	}

	@Override
	public final void onClick(final DialogInterface arg0, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			com.pelvetra.gero.db.PacketQueueManager.getInstance(activity).leaveGroup(groupId);
			activity.ctmService.flushGroupPackets();

			activity.hideKeyboard();

			final Intent intent = new Intent();
			intent.putExtra("key_leave_group", true);

			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			// A negative, neutral or any other button value only closes the dialog, and the group
			// stays untouched.
			arg0.dismiss();
		}
	}
}
