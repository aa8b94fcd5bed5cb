/*
 * Closes DeleteMessagesActivity by finishing it on click, without looking at the current message
 * selection.
 */
package com.pelvetra.gero.activity;

import android.view.View;

final class CloseMessagesClickListener implements View.OnClickListener {
	
	final DeleteMessagesActivity activity;
	
	CloseMessagesClickListener(DeleteMessagesActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		activity.finish();
	}

}
