/*
 * Confirmation handler for deleting a group. The positive button deletes the thread by the loaded
 * thread's id, so activity.thread must be set, then hides the keyboard and closes the screen.
 * Other buttons only dismiss the dialog.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class DeleteGroupClickListener
	implements android.content.DialogInterface.OnClickListener
{
		@Override
		public final void onClick(DialogInterface dialog, int i)
		{
			if(i == DialogInterface.BUTTON_POSITIVE)
			{
				activity.ctmService.deleteThread(activity.thread.threadId);
				activity.hideKeyboard();
				activity.finish();
			} else
			{
				dialog.dismiss();
			}
	}

	final MessageThreadActivity activity;

	DeleteGroupClickListener(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

}
