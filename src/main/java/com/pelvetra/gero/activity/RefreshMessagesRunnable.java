/*
 * Hides the footer error view and redraws the list. 100 ms later it calls the activity's
 * refreshThread through ClearRefreshMessagesRunnable.
 */
package com.pelvetra.gero.activity;

import android.os.Handler;

final class RefreshMessagesRunnable implements Runnable{
	
	final DeleteMessagesActivity activity;
	
	RefreshMessagesRunnable(DeleteMessagesActivity activity){
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.setFooterErrorVisible(false);
		activity.adapter.notifyDataSetChanged();

		new Handler().postDelayed(new ClearRefreshMessagesRunnable(this), 100);
	}
}
