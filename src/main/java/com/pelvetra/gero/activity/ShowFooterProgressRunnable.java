/*
 * Delayed UI step for a refresh that has begun. It shows the footer loading view and hides the
 * footer error. Any exception from those calls is caught and dropped, and the list is redrawn
 * either way.
 */
package com.pelvetra.gero.activity;

import android.util.Log;

final class ShowFooterProgressRunnable implements Runnable {
	final MessagesReceiver receiver;
	
	ShowFooterProgressRunnable(MessagesReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		try {
			Log.d(".activity.DeleteMessagesActivity", "loading begin, show footer progress bar");
			
			receiver.activity.setFooterLoadingVisible(true);
			receiver.activity.setFooterErrorVisible(false);
			
		}catch(Exception e) {}
		
		receiver.activity.adapter.notifyDataSetChanged();
	}
}
