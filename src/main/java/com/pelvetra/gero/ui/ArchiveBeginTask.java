/*
 * Posted by ArchiveReceiver when an archive download begins; it starts both refresh spinners and
 * hides the error header and the conversation empty view.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class ArchiveBeginTask implements Runnable {

	final ArchiveReceiver receiver;

	ArchiveBeginTask(final ArchiveReceiver receiver){
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		receiver.fragment.conversationRefresh.setRefreshing(true);
		receiver.fragment.groupRefresh.setRefreshing(true);
		receiver.fragment.setErrorVisible(false);
		receiver.fragment.emptyView.setVisibility(View.GONE);
	}

}
