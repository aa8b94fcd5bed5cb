/*
 * Collects every message for the current recipient in the background and, when passed true,
 * selects them all afterwards. savedMessages is replaced by the msg_ids of rows whose message_type
 * is not 1. savedVoiceMessages is replaced by a map from each type-1 msg_id to the path parsed
 * from its body. The pre and post steps wrap this work in an orientation lock and a progress
 * dialog.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.JsonUtil;

import java.util.HashMap;
import java.util.HashSet;

final class SelectAllMessagesTask extends AsyncTask<Boolean, Void, Void>{
	
	boolean selectAll;

	final DeleteMessagesActivity activity;
	
	SelectAllMessagesTask(DeleteMessagesActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(Boolean... arg0) {
		// Only the first argument is read, so execute must be given at least one Boolean.
		selectAll = arg0[0];

		activity.savedMessages = new HashSet<String>();	     
		activity.savedVoiceMessages = new HashMap<String, String>();
		
		Cursor cur = MessageStore.getMessagesForRecipient(activity, activity.recipientId);           

		// With no rows, the loop is skipped and both collections stay empty.
		if(cur.getCount() > 0){
			cur.moveToFirst();
			do{	
				int messageType = cur.getInt(cur.getColumnIndex("message_type"));
				String msgId = cur.getString(cur.getColumnIndex("msg_id"));
				
				// These rows map msg_id to the local file path (local_url) parsed from the JSON
				// body, as onTrackSelected does. A repeated msg_id keeps the last path.
				if(messageType == 1){
					activity.savedVoiceMessages.put(msgId, JsonUtil.parseMediaInfo(cur.getString(cur.getColumnIndex("body"))).text);
				}else				
					activity.savedMessages.add(cur.getString(cur.getColumnIndex("msg_id")));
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
