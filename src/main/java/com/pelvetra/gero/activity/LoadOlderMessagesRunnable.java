/*
 * Shows the loading view, hides the error view and redraws the list. 100 ms later it calls the
 * activity's cancelSync through ClearLoadOlderRunnable.
 */
package com.pelvetra.gero.activity;

import android.os.Handler;

final class LoadOlderMessagesRunnable implements Runnable {
	
	final DeleteMessagesActivity activity;
	
	LoadOlderMessagesRunnable(DeleteMessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.setLoadingVisible(true);
		activity.setErrorVisible(false);
		activity.adapter.notifyDataSetChanged();

		new Handler().postDelayed(new ClearLoadOlderRunnable(this), 100);       
	}
}
