/*
 * Runs 100 ms after an archive begins while the empty state is shown. It starts the refresh
 * spinner and reloads the threads with loadThreads(false).
 */
package com.pelvetra.gero.activity;

final class ShowArchiveRefreshRunnable implements Runnable {
	
	final ConversationArchiveReceiver receiver;
	
	ShowArchiveRefreshRunnable(ConversationArchiveReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.refreshLayout.setRefreshing(true);
		
		receiver.activity.loadThreads(false);
	}

}
