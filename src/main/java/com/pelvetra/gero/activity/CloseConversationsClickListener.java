/*
 * Closes DeleteConversationsActivity by finishing it on click, without looking at the current
 * thread selection.
 */
package com.pelvetra.gero.activity;

import android.view.View;

final class CloseConversationsClickListener implements View.OnClickListener {
	
	final DeleteConversationsActivity activity;
	
	CloseConversationsClickListener(DeleteConversationsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		activity.finish();
	}

}
