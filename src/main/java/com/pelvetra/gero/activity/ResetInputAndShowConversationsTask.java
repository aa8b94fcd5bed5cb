package com.pelvetra.gero.activity;

import android.view.View;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ResetInputAndShowConversationsTask
	implements Runnable
{

	final MessageThreadActivity activity;

	@Override
	public final void run()
	{
		// 16 is SOFT_INPUT_ADJUST_RESIZE. Needs bottomView and messageFragment already set.
		activity.getWindow().setSoftInputMode(16);
		activity.bottomView.setVisibility(View.GONE);
		activity.messageFragment.setAdVisible(true);
	}

	ResetInputAndShowConversationsTask(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

}
