package com.pelvetra.gero.activity;

import android.text.TextUtils;

import com.pelvetra.gero.ui.ViewRecipientsFragment;

import java.util.ArrayList;

/**
 * Shows the group's current name and members in the recipients fragment.
 */
final class RecipientsUpdateRunnable implements Runnable {
	final ViewRecipientsActivity activity;
	final String groupId;
	final ArrayList recipients;

	RecipientsUpdateRunnable(ViewRecipientsActivity activity, String groupId, ArrayList recipients) {
		this.activity = activity;
		this.groupId = groupId;
		this.recipients = recipients;
	}

	@Override
	public final void run() {
		ViewRecipientsFragment fragment = activity.recipientsFragment;
		fragment.recipient = TextUtils.join(",", recipients);
		fragment.recipients = (String[]) recipients.toArray(new String[recipients.size()]);
		fragment.groupName = activity.group.getDecodedPayload();
		fragment.groupNameField.setText(fragment.groupName);
		// Loader 5 reads the members under recipientsUri/groupId.
		activity.getSupportLoaderManager().restartLoader(5, null, fragment);
	}
}
