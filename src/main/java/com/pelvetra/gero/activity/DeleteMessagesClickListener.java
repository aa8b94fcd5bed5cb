/*
 * Handles the delete button on the message list. If the text or the voice selection is non-empty,
 * it locks orientation and asks for confirmation through DeleteMessagesConfirmListener, which
 * serves both dialog buttons. With nothing selected, it finishes the activity.
 */
package com.pelvetra.gero.activity;

import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class DeleteMessagesClickListener implements View.OnClickListener{
	
	final DeleteMessagesActivity activity;

	DeleteMessagesClickListener(DeleteMessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Either set alone is enough: for example, zero text messages and one voice message still
		// opens the dialog.
		if((activity.selectedMessages != null && activity.selectedMessages.size() > 0)
				|| (activity.selectedVoiceMessages != null && activity.selectedVoiceMessages.size() > 0)){
			
			// Locked before the dialog; DeleteMessagesTask resets orientation when it finishes, and the
			// listener does on Cancel.
			activity.lockCurrentOrientation();
			
			DeleteMessagesConfirmListener listener = new DeleteMessagesConfirmListener(DeleteMessagesClickListener.this);
			CTMDialog.showConfirmDialog(activity, activity.getString(R.string.prompt_delete_many_messages), activity.getString(R.string.dialog_lbl_button_ok), activity.getString(R.string.dialog_lbl_button_cancel), listener, listener);
			
		}else{
			activity.finish();
		}
	}

}
