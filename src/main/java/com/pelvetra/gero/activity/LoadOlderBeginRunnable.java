/*
 * Delayed UI step when loading begins. Through setLoadingVisible and setErrorVisible, it shows the
 * loading view, hides the error view and redraws the list.
 */
package com.pelvetra.gero.activity;

final class LoadOlderBeginRunnable implements Runnable {
	final MessagesReceiver receiver;
	
	LoadOlderBeginRunnable(MessagesReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.setLoadingVisible(true);
		receiver.activity.setErrorVisible(false);
		receiver.activity.adapter.notifyDataSetChanged();
	}
}
