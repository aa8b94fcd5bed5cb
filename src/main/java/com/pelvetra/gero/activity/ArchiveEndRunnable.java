/*
 * Runs after an archive finishes. It stops the pull-to-refresh spinner, then reloads the
 * conversation threads with loadThreads(false).
 */
package com.pelvetra.gero.activity;

final class ArchiveEndRunnable implements Runnable {

	final ConversationArchiveReceiver receiver;
	
	ArchiveEndRunnable(ConversationArchiveReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.refreshLayout.setRefreshing(false);
		receiver.activity.loadThreads(false);
	}
}
