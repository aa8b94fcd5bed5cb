/*
 * Handles pull-to-refresh on the conversations tab. A request reaches the activity only while
 * refreshAllowed is false, that is after an archive end or error. It then reopens refreshing,
 * hides the error header and the empty view, and sends a tracking event.
 */
package com.pelvetra.gero.ui;

import android.util.Log;
import android.view.View;

import com.pelvetra.gero.constants.TrackingConstants;

final class ConversationRefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
	
	final ConversationsFragment fragment;
	
	ConversationRefreshListener(final ConversationsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onRefresh() {
		Log.d(".fragment.ConversationsFragment", "listen to refresh results  = " + fragment.refreshAllowed);

		if(!fragment.refreshAllowed){
			fragment.listener.onRefreshConversations();
			// Setting refreshAllowed again lets the next begin broadcast start the spinners, and
			// ignores further pulls until the archive ends or fails.
			fragment.refreshAllowed = true;
			fragment.setErrorVisible(false);
			fragment.emptyView.setVisibility(View.GONE);
			
			if (fragment.tracker != null) {
				fragment.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(TrackingConstants.uxLabel, TrackingConstants.messageListPullToRefreshEvent, TrackingConstants.pullToRefreshLabel, null).build());
			}
			
		}
		
	}


}
