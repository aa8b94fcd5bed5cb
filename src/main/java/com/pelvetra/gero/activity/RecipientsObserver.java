package com.pelvetra.gero.activity;

import android.database.ContentObserver;

import com.pelvetra.gero.model.MessageThread;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Watches the group's thread and the contacts. On a change the group is read again and its
 * members are handed to the UI thread.
 */
final class RecipientsObserver extends ContentObserver {
	final ViewRecipientsActivity activity;

	RecipientsObserver(ViewRecipientsActivity activity) {
		super(null);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		MessageThread group = MessageThread.getThread(activity, activity.group.threadId);
		// A thread that is gone keeps the last shown members.
		if (group != null) {
			activity.group = group;
			ViewRecipientsActivity.updateRecipientsOnUiThread(activity,
					new ArrayList(Arrays.asList(group.getParticipantList().split(","))), group.threadId);
		}
	}
}
