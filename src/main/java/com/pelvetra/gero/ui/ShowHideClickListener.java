/*
 * Tap-to-retry handler for ConversationsFragment. It asks for a refresh only while refreshAllowed
 * is false, then hides the error and empty views, sets refreshAllowed to true and records a
 * tracking event.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;

final class ShowHideClickListener implements View.OnClickListener {

	final ConversationsFragment fragment;
	
	ShowHideClickListener(ConversationsFragment paramConversationsFragment)
	{
		this.fragment = paramConversationsFragment;
	}

	@Override
	public final void onClick(View paramView) {
		// The flag is set true after the call, so a second tap asks for no new refresh until other
		// code resets it to false.
		if (!fragment.refreshAllowed){
			fragment.listener
					.onRefreshConversations();
		}
		// The error and both empty views are hidden on every tap, whether or not a refresh was
		// started.
		fragment.setErrorVisible(false);
		fragment.emptyView.setVisibility(View.GONE);
		fragment.groupEmptyView.setVisibility(View.GONE);
		fragment.refreshAllowed = true;
		fragment.trackEvent(TrackingConstants.messageListTapToRetryEvent, TrackingConstants.tapToRetryLabel);
	}

}
