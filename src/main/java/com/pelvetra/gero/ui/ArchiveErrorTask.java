/*
 * Runs a second after an archive error broadcast: hides both empty views, stops both spinners,
 * clears archiveLoading and shows the error header with its retry button.
 */
package com.pelvetra.gero.ui;

import android.view.View;

final class ArchiveErrorTask implements Runnable {

	final ArchiveReceiver receiver;

	ArchiveErrorTask(final ArchiveReceiver receiver){
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		receiver.fragment.emptyView.setVisibility(View.GONE);
		receiver.fragment.groupEmptyView.setVisibility(View.GONE);
		receiver.fragment.conversationRefresh.setRefreshing(false);
		receiver.fragment.groupRefresh.setRefreshing(false);
		receiver.fragment.archiveLoading = false;
		receiver.fragment.setErrorVisible(true);
	}

}
