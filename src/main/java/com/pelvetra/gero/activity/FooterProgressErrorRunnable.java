/*
 * Delayed UI step for a failed refresh. It hides the footer loading view, shows the footer error
 * and redraws the message list.
 */
package com.pelvetra.gero.activity;

final class FooterProgressErrorRunnable implements Runnable{
	final MessagesReceiver receiver;
	
	FooterProgressErrorRunnable(MessagesReceiver receiver){
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.setFooterLoadingVisible(false);
		receiver.activity.setFooterErrorVisible(true);
		receiver.activity.adapter.notifyDataSetChanged();
	}
}
