/*
 * Deletes the selected conversations off the UI thread, then closes the activity. onPreExecute
 * locks orientation and shows a progress dialog. doInBackground runs DeleteThreadsTask with the
 * activity's service and selected thread ids. onPostExecute dismisses the dialog, unlocks
 * orientation and finishes the activity.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.service.DeleteThreadsTask;
import com.pelvetra.gero.util.CTMDialog;

final class DeleteConversationsTask extends AsyncTask<Void, Void, Void> {
	
	final DeleteConversationsActivity activity;
	
	DeleteConversationsTask(DeleteConversationsActivity activity){
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		//remove threads
        Log.d(".activity.DeleteConversationsActivity", "deleting conversations size = " + activity.selectedThreads.size());
        DeleteThreadsTask task = new DeleteThreadsTask(activity.ctmService, activity.selectedThreads);
        // run() is called directly, so the deletion happens on this background thread before
        // onPostExecute is reached.
        task.run();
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
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.progress_deleting_conversations));
	}
	
	

}
