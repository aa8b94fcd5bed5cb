/*
 * Runs after an archive error. It stops the refresh spinner and clears loadingInProgress, then
 * reloads the threads with loadThreads(true).
 */
package com.pelvetra.gero.activity;

final class ArchiveErrorRunnable implements Runnable {
	
	final ConversationArchiveReceiver receiver;
	
	ArchiveErrorRunnable(ConversationArchiveReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.refreshLayout.setRefreshing(false);
		receiver.activity.loadingInProgress = false;
		receiver.activity.loadThreads(true);
	}
}
