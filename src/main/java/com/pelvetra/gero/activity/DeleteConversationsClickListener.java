/*
 * Handles the delete button on the conversation list. With at least one selected thread, it locks
 * orientation and shows a confirm dialog whose OK and Cancel both go to one
 * DeleteConversationsConfirmListener. With nothing selected, it finishes the activity. The confirm
 * listener then either runs the activity's loadTask or restores orientation.
 */
package com.pelvetra.gero.activity;

import android.util.Log;
import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class DeleteConversationsClickListener implements View.OnClickListener {
	
	final DeleteConversationsActivity activity;
	
	DeleteConversationsClickListener(DeleteConversationsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		Log.d(".activity.DeleteConversationsActivity", "selected conversations = " + activity.selectedThreads.size());

		if(activity.selectedThreads != null && activity.selectedThreads.size() > 0){
			// Orientation is locked before the confirmation opens. DeleteConversationsTask resets
			// it to unspecified when it finishes, and the listener does on Cancel.
			activity.lockCurrentOrientation();

			// One listener serves both dialog buttons and tells them apart by the button code it
			// receives.
			DeleteConversationsConfirmListener listener = new DeleteConversationsConfirmListener(DeleteConversationsClickListener.this);
			CTMDialog.showConfirmDialog(activity, activity.getString(R.string.prompt_delete_many_threads), activity.getString(R.string.dialog_lbl_button_ok), activity.getString(R.string.dialog_lbl_button_cancel), listener, listener);
		}
		else{
			activity.finish();
		}
	}

}
