package com.pelvetra.gero.activity;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ResetInputAndShowConversationsTask
	implements Runnable
{

	final MessageThreadActivity activity;

	@Override
	public final void run()
	{
		// 16 is SOFT_INPUT_ADJUST_RESIZE and 8 is View.GONE. Needs bottomView and messageFragment
		// already set.
		activity.getWindow().setSoftInputMode(16);
		activity.bottomView.setVisibility(8);
		activity.messageFragment.setAdVisible(true);
	}

	ResetInputAndShowConversationsTask(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

}
