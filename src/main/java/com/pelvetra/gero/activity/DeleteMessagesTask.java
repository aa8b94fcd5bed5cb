/*
 * Deletes the selected messages in the background, then closes the activity. The pre step locks
 * orientation and shows a progress dialog. The background step runs BatchDeleteTask on
 * selectedMessages, then ArchiveDeleter on selectedVoiceMessages, both for the activity's
 * recipientId and called synchronously. The post step dismisses the dialog, unlocks orientation
 * and finishes.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.pelvetra.gero.R;
import com.pelvetra.gero.service.ArchiveDeleter;
import com.pelvetra.gero.service.BatchDeleteTask;
import com.pelvetra.gero.util.CTMDialog;

final class DeleteMessagesTask extends AsyncTask<Void, Void, Void> {
	
	final DeleteMessagesActivity activity;
	
	DeleteMessagesTask(DeleteMessagesActivity activity) {
		this.activity = activity; 
	}

	@Override
	protected Void doInBackground(Void... arg0) {
        BatchDeleteTask task = new BatchDeleteTask(activity.ctmService, activity.selectedMessages, activity.recipientId);
        task.run();
        
        // The two deletions run one after the other on the same thread: the text selection first,
        // then the voice selection.
        ArchiveDeleter archiveTask = new ArchiveDeleter(activity.ctmService, activity.selectedVoiceMessages, activity.recipientId);
        archiveTask.run();
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		CTMDialog.dismissProgressDialog();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		activity.finish();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.progress_deleting_messages));
	}
}
