/*
 * Returns the thread screen to its plain input state. The window resizes for the soft keyboard
 * again, the bottom panel is gone and the ad is made visible.
 */
package com.pelvetra.gero.activity;

import android.view.View;
import android.view.WindowManager;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ResetInputAndShowConversationsTask
	implements Runnable
{

	final MessageThreadActivity activity;

	@Override
	public final void run()
	{
		// Needs bottomView and messageFragment already set.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		activity.bottomView.setVisibility(View.GONE);
		activity.messageFragment.setAdVisible(true);
	}

	ResetInputAndShowConversationsTask(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

}
