package com.pelvetra.gero.ui;

import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.pelvetra.gero.R;

/**
 * Switches ConversationsFragment between the all-conversations and groups views when a radio
 * button is checked. Each case swaps which list and refresh control are visible and shows the
 * matching empty view only when its adapter has no items.
 */
final class GroupFilterListener implements RadioGroup.OnCheckedChangeListener {

	final ConversationsFragment fragment;
	
	GroupFilterListener(ConversationsFragment paramConversationsFragment)
	{
		this.fragment = paramConversationsFragment;
	}

	@Override
	public final void onCheckedChanged(RadioGroup paramRadioGroup,
			int paramInt) {
		switch (paramInt) {
		// Any other checked id changes nothing.
		default:
			break;
		// The group views are hidden before the conversation views are shown, so only one list is
		// visible at a time.
		case R.id.button_all:
			fragment.groupEmptyView.setVisibility(View.GONE);
			fragment.groupRefresh.setVisibility(View.GONE);
			fragment.conversationList.setVisibility(View.VISIBLE);
			fragment.conversationRefresh.setVisibility(View.VISIBLE);
			fragment.groupList.setVisibility(View.GONE);
			// The conversation adapter must already be set, since its count is read without a null
			// check.
			if (fragment.conversationAdapter.getCount() == 0) {
				fragment.emptyView.setVisibility(View.VISIBLE);
			} else {
				fragment.emptyView.setVisibility(View.GONE);
			}
			break;
		// The groups case mirrors the "all" case, and its empty view depends on the group adapter
		// count.
		case R.id.button_groups:
			Log
					.d(".fragment.ConversationsFragment",
							"ehehhee");
			fragment.emptyView.setVisibility(View.GONE);
			fragment.groupRefresh.setVisibility(View.VISIBLE);
			fragment.conversationList.setVisibility(View.GONE);
			fragment.conversationRefresh.setVisibility(View.GONE);
			fragment.groupList.setVisibility(View.VISIBLE);
			Log
					.d(".fragment.ConversationsFragment",
							"mLVGroups count: "
									+ fragment.groupList.getCount());
			Log
					.d(".fragment.ConversationsFragment",
							"mLVGroups group adapter count: "
									+ fragment.groupAdapter
											.getCount());
			// A group adapter with 0 items shows groupEmptyView, and 3 items hide it.
			if (fragment.groupAdapter.getCount() == 0) {
				fragment.groupEmptyView.setVisibility(View.VISIBLE);
			} else {
				fragment.groupEmptyView.setVisibility(View.GONE);
			}
			break;
		}
	}

}
