/*
 * Handles a swipe-to-refresh on the conversation list. When the empty state is not shown, it
 * deletes the selected threads, sets emptyStateShown and reloads with loadThreads(false).
 * Otherwise the swipe triggers nothing here.
 */
package com.pelvetra.gero.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

final class ConversationsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	
	final DeleteConversationsActivity activity;
	
	ConversationsRefreshListener(DeleteConversationsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {
		Log.d(".activity.DeleteConversationsActivity", "listen to refresh results  = " + activity.emptyStateShown);
		
		if(!activity.emptyStateShown){
			activity.deleteSelectedThreads();
			activity.emptyStateShown = true;
			activity.loadThreads(false);
		}
		
	}

}
