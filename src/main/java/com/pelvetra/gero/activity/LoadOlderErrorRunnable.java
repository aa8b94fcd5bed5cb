/*
 * Delayed UI step when loading fails. It hides the loading view, shows the error view and redraws
 * the list so the change appears.
 */
package com.pelvetra.gero.activity;

final class LoadOlderErrorRunnable implements Runnable{
	final MessagesReceiver receiver;
	
	LoadOlderErrorRunnable(MessagesReceiver receiver){
		this.receiver = receiver;
	}

	@Override
	public void run()
	{
		receiver.activity.setLoadingVisible(false);
		receiver.activity.setErrorVisible(true);
		receiver.activity.adapter.notifyDataSetChanged();
	}
}
