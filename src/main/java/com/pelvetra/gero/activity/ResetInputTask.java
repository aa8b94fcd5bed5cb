/*
 * Resets the window to resize for the soft keyboard and hides the bottom panel, leaving the ad's
 * visibility unchanged. bottomView must already exist.
 */
package com.pelvetra.gero.activity;

import android.view.View;
import android.view.WindowManager;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ResetInputTask
	implements Runnable
{

	final MessageThreadActivity activity;

	@Override
	public final void run()
	{
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		activity.bottomView.setVisibility(View.GONE);
	}

	ResetInputTask(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

}
