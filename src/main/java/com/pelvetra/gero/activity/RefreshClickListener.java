package com.pelvetra.gero.activity;

import android.view.View;

/**
 * The footer retry button. The footer shows the refresh broadcasts, so this retries the refresh.
 */
final class RefreshClickListener implements View.OnClickListener {
	
	final DeleteMessagesActivity activity;
	
	RefreshClickListener(DeleteMessagesActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		activity.loadOlderMessages();
	}

}
