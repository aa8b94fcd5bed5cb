/*
 * Turns the photo-toggle and archive broadcasts that ConversationsFragment registers into UI
 * updates. It posts the Archive*Task runnables on the conversation list so that they run on its UI
 * thread after a delay. It shares refreshAllowed, doOnce and archiveLoading with the fragment and
 * the refresh listeners.
 */
package com.pelvetra.gero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ArchiveReceiver extends BroadcastReceiver {
	
	final ConversationsFragment fragment;
	
	ArchiveReceiver(final ConversationsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// This check is separate from the chain below; an action matches at most one branch.
		if ("com.pelvetra.gero.broadcast.toogleContactPhoto".equals(intent.getAction())) {
			fragment.conversationAdapter.notifyDataSetChanged();
		}

		if("com.pelvetra.gero.broadcast.archiveBegin".equals(intent.getAction())){
			// refreshAllowed starts true and is set again by a pull-to-refresh, so the spinners
			// start only on the first load or after a user refresh.
			if(fragment.refreshAllowed)
				fragment.conversationList.postDelayed(new ArchiveBeginTask(this), 100L);

			// After the first end or error has set doOnce, later begin broadcasts leave
			// archiveLoading unchanged.
			if(!fragment.doOnce){
				fragment.archiveLoading = true;
			}

		} else if ("com.pelvetra.gero.broadcast.archiveError".equals(intent.getAction())) {
			Log.d(".fragment.ConversationsFragment", "Error!!");
			fragment.conversationList.postDelayed(new ArchiveErrorTask(this), 1000L);
			fragment.refreshAllowed = false;
			fragment.doOnce = true;
			Log.d(".fragment.ConversationsFragment", "archive loading error");
		} else if("com.pelvetra.gero.broadcast.archiveEnd".equals(intent.getAction())){
			fragment.conversationList.postDelayed(new ArchiveEndTask(this, intent), 1000L);
			fragment.refreshAllowed = false;
			if(!fragment.doOnce){
				fragment.archiveLoading = false;
				fragment.doOnce = true;
				Log.d(".fragment.ConversationsFragment", "archive loading end");
			}
		}
	}

}
