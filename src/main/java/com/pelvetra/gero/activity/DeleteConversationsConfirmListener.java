/*
 * Handles the delete confirmation dialog. OK starts the activity's loadTask; any other button
 * restores unspecified orientation and dismisses the dialog.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

final class DeleteConversationsConfirmListener implements DialogInterface.OnClickListener {
	
	final DeleteConversationsClickListener parentClickListener;

	DeleteConversationsConfirmListener(DeleteConversationsClickListener parentClickListener) {
		this.parentClickListener = parentClickListener;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Any button other than BUTTON_POSITIVE, including the negative one, is treated as cancel,
		// which undoes the lock taken before the dialog.
		if(arg1 == DialogInterface.BUTTON_POSITIVE){
			parentClickListener.activity.loadTask.execute();	
		} else { //negative
			parentClickListener.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			arg0.dismiss();
		}
	}

}
