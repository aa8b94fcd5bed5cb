/*
 * Switches the window back to resizing for the soft keyboard, hides the bottom panel and shows the
 * ad again. Both bottomView and messageFragment must be set.
 */
package com.pelvetra.gero.activity;

import android.view.View;
import android.view.WindowManager;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ResetInputAndShowConversationsRetryTask
	implements Runnable
{

	final MessageThreadActivity activity;

	@Override
	public final void run()
	{
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		activity.bottomView.setVisibility(View.GONE);
		activity.messageFragment.setAdVisible(true);
	}

	ResetInputAndShowConversationsRetryTask(MessageThreadActivity activity)
	{
		this.activity = activity;
	}
}
