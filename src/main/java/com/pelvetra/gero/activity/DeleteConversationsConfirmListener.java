package com.pelvetra.gero.activity;

import android.content.DialogInterface;

final class DeleteConversationsConfirmListener implements DialogInterface.OnClickListener {
	
	final DeleteConversationsClickListener parentClickListener;

	DeleteConversationsConfirmListener(DeleteConversationsClickListener parentClickListener) {
		this.parentClickListener = parentClickListener;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Only the positive button starts the delete. loadTask is an AsyncTask, so it can be
		// executed once per instance.
		if(arg1 == DialogInterface.BUTTON_POSITIVE){
			parentClickListener.activity.loadTask.execute();	
		} else { //negative
			arg0.dismiss();
		}
	}

}
