/*
 * Re-reads the thread for the current recipient after a change. Only when it is a group does it
 * set the title to the decoded group name, or the default group name, with no subtitle.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.MessageThread;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class GroupChangeTask
	implements Runnable
{

	final GroupChangeObserver observer;

	@Override
	public final void run()
	{
		// This overwrites the activity's thread field, so later code sees the refreshed copy. A
		// missing or non-group thread leaves the titles unchanged.
		observer.activity.thread = MessageThread.getThread(observer.activity, observer.activity.recipient);
		MessageThreadActivity.logDebug((new StringBuilder("thread: ")).append(observer.activity.thread).toString());
		if(observer.activity.thread != null && observer.activity.thread.threadType.equalsIgnoreCase("group"))
		{
			String s1 = observer.activity.thread.getDecodedPayload();
			MessageThreadActivity.logDebug((new StringBuilder("group name: ")).append(s1).toString());
			if(s1 != null && s1.length() > 0){
				MessageThreadActivity.logDebug((new StringBuilder("group name SO NOT NULL!!! ")).append(s1).toString());
				observer.activity.setTitles(s1, null);
			} else{
					observer.activity.setTitles(observer.activity.getString(R.string.default_group_name), null);
			}
		}
	}

	GroupChangeTask(GroupChangeObserver groupchangeobserver)
	{
		observer = groupchangeobserver;
	}
}
