/*
 * Reacts to conversation broadcasts while the thread screen listens. Blocking, invalid-recipient,
 * credit and recording errors become alert dialogs, and group results update or close the screen.
 * For the blocking and invalid-recipient actions, a missing recipient extra counts as a match.
 * Group creation swaps the temporary recipient for the real group id, starts observing that thread
 * and reloads the message list.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.ui.MessageThreadFragment;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.CTMDialog;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class MessageThreadReceiver extends BroadcastReceiver
{

	final MessageThreadActivity activity;

	MessageThreadReceiver(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals("com.pelvetra.gero.broadcast.tempBlock"))
		{
			String s1 = intent.getStringExtra("key_recipient");
			// A null recipient extra applies the block to whichever thread is open. [CONTACT] is
			// replaced with the open thread's display name.
			if(s1 == null || s1.equals(activity.recipient))
				CTMDialog.showAlertDialog(activity, activity.getString(R.string.err_message_not_sent_auto_block).replace("[CONTACT]", Contact.getDisplayName(activity, activity.recipient)));
		} else
		if(intent.getAction().equals("com.pelvetra.gero.broadcast.autoBlock"))
		{
			String s2 = intent.getStringExtra("key_recipient");
			if(s2 == null || s2.equals(activity.recipient))
				CTMDialog.showAlertDialog(activity, activity.getString(R.string.pd_lbl_confirm_request_activation).replace("[CONTACT]", Contact.getDisplayName(activity, activity.recipient)));
		} else
		if(intent.getAction().equals("com.pelvetra.gero.broadcast.invalidRecipient"))
		{
			String s3 = intent.getStringExtra("key_recipient");
			if(s3 == null || s3.equals(activity.recipient))
				activity.runOnUiThread(new InvalidRecipientTask( this));
		} else
		if(intent.getAction().equals("com.pelvetra.gero.broadcast.insufficientCredits"))
			CTMDialog.showAlertDialog(activity, activity.getString(R.string.err_insufficient_credits));
		else
		if("key_saving_failed".equals(intent.getAction()))
		{
			CTMDialog.showAlertDialog(activity, activity.getString(R.string.err_recording_sdcard));
			return;
		} else
		if(intent.getAction().equals("com.pelvetra.gero.broadcast.groupCreated"))
		{
			Log.d("halloween", "happy halloween = " + intent.getAction());
			String s4 = intent.getStringExtra("key_temp_id");
			String s5 = intent.getStringExtra("key_group_id");
			MessageThreadActivity.logDebug((new StringBuilder("temp id = ")).append(s4).append(", groupId = ").append(s5).toString());
			// Only the screen still holding the temporary id adopts the new group id. A thread
			// that is missing or not a group gets no title or list update.
			if(s4 != null && s4.equals(activity.recipient))
			{
				activity.recipient = s5;
				activity.groupObserver = new GroupChangeObserver(activity);
				// The observer watches this thread's URI and its descendants, so later changes to
				// the thread reach GroupChangeTask.
				activity.getContentResolver().registerContentObserver(Uri.parse((new StringBuilder()).append(CTMContentProvider.threadsUri).append("/").append(activity.recipient).toString()), true, activity.groupObserver);
				activity.thread = MessageThread.getThread(activity, activity.recipient);
				if(activity.thread != null && activity.thread.threadType.equalsIgnoreCase("group"))
				{
					String s7;
					// An empty decoded name falls back to the default group name.
					if(activity.thread.getDecodedPayload().length() > 0)
						s7 = activity.thread.getDecodedPayload();
					else
						s7 = activity.getString(R.string.default_group_name);
					activity.setTitles(s7, null);
					MessageThreadFragment fragment1 = activity.messageFragment;
					fragment1.recipient = activity.thread.threadId;
					// Points the fragment at the new thread id and restarts its loader, so the
					// list reloads for that thread.
					fragment1.getActivity().getSupportLoaderManager().restartLoader(4, null, fragment1);
					return;
				}
			}
		} else
		if(intent.getAction().equals("com.pelvetra.gero.broadcast.groupNotCreated"))
		{
			// The replacement dialog's listener finishes the screen on any button.
			if(intent.getExtras().getString("key_temp_id").equals(activity.recipient))
				CTMDialog.replaceDialog(context, context.getString(R.string.err_group_creation), new GroupNotCreatedClickListener(this));
			return;
		} else
		if(intent.getAction().equals("com.pelvetra.gero.broadcast.groupError"))
		{
			String s6 = intent.getExtras().getString("key_group_id");
			String s8 = intent.getExtras().getString("key_temp_id");
			String s9 = intent.getExtras().getString("key_group_action");
			// The recipient may still be the temporary id or may already be the group id, so
			// either one matches.
			if(activity.recipient.equals(s6) || activity.recipient.equals(s8))
				if("create".equals(s9))
					CTMDialog.replaceDialog(context, context.getString(R.string.err_group_creation), new GroupErrorClickListener(this));
				else
					CTMDialog.showAlertDialog(context, context.getString(R.string.group_generic_error));
			return;
		}
	}
}
