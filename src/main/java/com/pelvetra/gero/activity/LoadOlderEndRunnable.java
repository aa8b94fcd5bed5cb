/*
 * Delayed UI step when loading ends. It hides both the views set through setLoadingVisible and
 * setErrorVisible, then redraws the list.
 */
package com.pelvetra.gero.activity;

final class LoadOlderEndRunnable implements Runnable {
	final MessagesReceiver receiver;
	
	LoadOlderEndRunnable(MessagesReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run()
	{
		receiver.activity.setLoadingVisible(false);
		receiver.activity.setErrorVisible(false);
		receiver.activity.adapter.notifyDataSetChanged();
	}
}
