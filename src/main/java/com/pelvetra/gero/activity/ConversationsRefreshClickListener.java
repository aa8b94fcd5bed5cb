/*
 * Deletes the selected threads unless the empty state is shown, then reloads the threads in every
 * case. It sets emptyStateShown afterwards, so the next click skips the delete.
 */
package com.pelvetra.gero.activity;

import android.view.View;

final class ConversationsRefreshClickListener implements View.OnClickListener {
	
	final DeleteConversationsActivity activity;
	
	ConversationsRefreshClickListener(DeleteConversationsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		if(!activity.emptyStateShown){
			activity.deleteSelectedThreads();
		}
		
		activity.loadThreads(false);
		activity.emptyStateShown = true;		
	}

}
