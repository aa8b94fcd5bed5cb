/*
 * Posted by ArchiveReceiver a second after an archive download ends. It stops the conversation
 * spinner and hides the error header. It then hides the empty view of the unselected tab, and
 * shows the selected tab's empty view only when both that tab's list and the broadcast's thread
 * count are zero.
 */
package com.pelvetra.gero.ui;

import android.content.Intent;
import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;

final class ArchiveEndTask implements Runnable {

	final ArchiveReceiver receiver;
	final Intent intent;

	ArchiveEndTask(final ArchiveReceiver receiver, final Intent intent){
		this.receiver = receiver;
		this.intent = intent;
	} 

	@Override
	public final void run() {

		receiver.fragment.conversationRefresh.setRefreshing(false);
		receiver.fragment.setErrorVisible(false);
		// The thread count comes from the end broadcast; a missing extra reads as 0.
		final int count = intent.getIntExtra(TrackingConstants.keyThreadCount, 0);
		if(receiver.fragment.segmentedGroup.getCheckedRadioButtonId() == R.id.button_all){
			receiver.fragment.groupEmptyView.setVisibility(View.GONE);
			if(receiver.fragment.conversationList != null && receiver.fragment.conversationList.getCount() == 0 && count == 0) {
				receiver.fragment.emptyView.setVisibility(View.VISIBLE);
			}
		}else {
			receiver.fragment.emptyView.setVisibility(View.GONE);
			if(receiver.fragment.groupAdapter != null && receiver.fragment.groupAdapter.getCount() == 0 && count == 0) {
				receiver.fragment.groupEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

}
