/*
 * Looks up a group's stored name off the UI thread and sets it as the title. It falls back to the
 * default group name when the name is null or empty, and the subtitle is always cleared.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.MessageThread;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class MessageThreadGroupNameTask extends AsyncTask<Void, Void, String>
{

	final MessageThreadActivity activity;
	private Context context;
	private String groupId;

	public MessageThreadGroupNameTask(MessageThreadActivity mess, Context context1, String s)
	{
		activity = mess;
		context = context1;
		groupId = s;
	}

	@Override
	protected final String doInBackground(Void... avoid)
	{
		MessageThreadActivity.logDebug(groupId);
		// The lookup uses the context given at construction rather than the activity.
		return MessageThread.getThreadPayload(context, groupId);
	}

	@Override
	protected final void onPostExecute(String s)
	{
		if(s != null && s.length() > 0)
			activity.setTitles(s, null);
		else
			activity.setTitles(activity.getString(R.string.default_group_name), null);
	}
}
