/*
 * Delayed UI step for a finished refresh. It hides both the footer loading and footer error views,
 * then redraws the message list.
 */
package com.pelvetra.gero.activity;

final class HideFooterProgressRunnable implements Runnable {
	final MessagesReceiver receiver;
	
	HideFooterProgressRunnable(MessagesReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.setFooterLoadingVisible(false);
		receiver.activity.setFooterErrorVisible(false);
		receiver.activity.adapter.notifyDataSetChanged();
	}
}
