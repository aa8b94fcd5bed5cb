package com.pelvetra.gero.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.ui.ViewRecipientsFragment;

import java.util.ArrayList;

/**
 * Shows the group's current name, member count and members in the recipients fragment.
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
		// the header counts the user too, as the fragment writes it
		((TextView) fragment.getListView().findViewById(R.id.header)).setText("GROUP MEMBERS (" + (fragment.recipients.length + 1) + ")");
		// Loader 5 reads the members under recipientsUri/groupId.
		activity.getSupportLoaderManager().restartLoader(5, null, fragment);
	}
}
