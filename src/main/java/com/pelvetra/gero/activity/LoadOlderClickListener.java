package com.pelvetra.gero.activity;

import android.view.View;

/**
 * The header retry button. The header shows the loadOlder broadcasts, so this retries the load
 * that sends them.
 */
final class LoadOlderClickListener implements View.OnClickListener {
	
	final DeleteMessagesActivity activity;
	
	LoadOlderClickListener(DeleteMessagesActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		activity.loadNewerMessages();
	}

}
