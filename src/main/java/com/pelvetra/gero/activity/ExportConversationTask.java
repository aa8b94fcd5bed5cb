/*
 * Builds a plain-text transcript of the open thread and passes it to another app through an
 * ACTION_SEND intent. onPreExecute locks orientation and shows a progress dialog. doInBackground
 * reads the thread's messages oldest first and formats one line each. onPostExecute closes the
 * dialog and starts the send intent, with a subject naming the contact or group.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ExportConversationTask extends AsyncTask<Void, Void, String>
{

	final MessageThreadActivity activity;
	
	@Override
	protected final String doInBackground(Void... avoid)
	{
		String s = "";
		String s1;
		Cursor cursor;
		SimpleDateFormat simpledateformat;
		int i;
		// Resolved once and reused as the sender label for every non-group line.
		s1 = Contact.getDisplayName(activity, activity.recipient);
		// Rows with the excluded status are left out, and ascending timestamps keep the transcript
		// in the order it was written.
		cursor = activity.getContentResolver().query(CTMContentProvider.messagesUri, null, "recipient = ? AND status != ?", new String[] {
				activity.recipient, Integer.toString(3)
		}, "timestamp ASC");

		simpledateformat = new SimpleDateFormat("EEE MMM dd yyyy hh:mm ZZ", activity.getResources().getConfiguration().locale);
		try
		{
		// A null or empty cursor yields an empty transcript, which is still shared.
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				i = cursor.getInt(cursor.getColumnIndex("type"));
				int j = cursor.getInt(cursor.getColumnIndex("message_type"));
				Long long1 = Long.valueOf(cursor.getLong(cursor.getColumnIndex("timestamp")));
				String s2 = cursor.getString(cursor.getColumnIndex("body"));
				MessageThreadActivity.logDebug((new StringBuilder("export thread long time: ")).append(long1).toString());
				Date date = new Date((long1.longValue() - 999L) / 1000L);
				String s3;
				// Voice messages show a fixed placeholder instead of their body. Rows of message
				// type 2 are skipped; in this do-while, continue still reaches moveToNext in the
				// condition.
				if(j == 1)
				{
					s3 = s1;
					s2 = "Voice message";
				} else
				if(j == 2)
					continue;
				else
				if(activity.isGroup)
				{
					// Group message bodies are JSON holding the text and the sender's number. The
					// number replaces the contact name as the label.
					Conversation conversation = JsonUtil.parseMessage(s2);
					s2 = conversation.message;
					s3 = conversation.number;
				} else
				{
					s3 = s1;
				}

				String s4 = "";
				// Rows of type 0 are labelled "Me (", all others "name(". For example, a line
				// reads "Me (date): hi".
				if(i == 0)
					s4 = "Me (";
				else
					s4 = (new StringBuilder()).append(s3).append("(").toString();
				s = (new StringBuilder(String.valueOf(s))).append((new StringBuilder(String.valueOf(s4))).append(simpledateformat.format(date)).append("): ").append(s2).toString()).append("\n").toString();
			} while(cursor.moveToNext());
		}
		} finally
		{
			// Closed in finally, so a failure inside the loop still releases the cursor.
			if(cursor != null)
				cursor.close();
		}
		return s;
	}

	@Override
	protected final void onPostExecute(String s)
	{
		CTMDialog.dismissProgressDialog();
		MessageThreadActivity messagethreadactivity;
		Intent intent;
		// Undoes the orientation lock taken in onPreExecute.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		messagethreadactivity = activity;
		intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		if(activity.isGroup)
		{
			// For groups, the stored thread payload names the subject, with "Group" used when it
			// is null or empty.
			String s1 = MessageThread.getThreadPayload(activity, activity.recipient);
			intent.putExtra("android.intent.extra.SUBJECT", (new StringBuilder("Conversation with ")).append(s1 == null || s1.length() == 0 ? "Group" : s1).toString());
		} else
		{
			intent.putExtra("android.intent.extra.SUBJECT", (new StringBuilder("Conversation with ")).append(Contact.getDisplayName(activity, activity.recipient)).toString());
		}
		intent.putExtra("android.intent.extra.TEXT", s);
		messagethreadactivity.startActivity(intent);
	}

	@Override
	protected final void onPreExecute()
	{
		activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.progress_sharing_conversation));
	}

	ExportConversationTask(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

}
