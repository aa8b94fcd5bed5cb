/*
 * Rebuilds the activity's set of every thread id in the background and, when passed true, selects
 * them all afterwards. onPreExecute locks orientation and shows a progress dialog. doInBackground
 * replaces allThreadIds with ids from MessageThread.queryThreads. onPostExecute calls selectAll if
 * it was requested, then dismisses the dialog and unlocks orientation.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.CTMDialog;

import java.util.HashSet;

final class SelectAllConversationsTask extends AsyncTask<Boolean, Void, Void>{
	
	boolean selectAll;
	final DeleteConversationsActivity activity;
	
	SelectAllConversationsTask(DeleteConversationsActivity activity){
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Boolean... arg0) {
		// Only the first argument is read, so execute must be given at least one Boolean.
		selectAll = arg0[0];

		activity.allThreadIds = new HashSet<String>();	        

		Cursor cur = MessageThread.queryThreads(activity);           
		
		// An empty cursor skips the loop and leaves allThreadIds empty. The HashSet drops repeated
		// ids.
		if(cur.getCount() > 0){
			cur.moveToFirst();
			do{					
				activity.allThreadIds.add(cur.getString(cur.getColumnIndex("thread_id")));
			}while(cur.moveToNext());							
		}
		cur.close();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(selectAll)
			activity.selectAll();
		CTMDialog.dismissProgressDialog();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	@Override
	protected void onPreExecute() {
		activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.progress_selecting_all_conversations));
	}
}
