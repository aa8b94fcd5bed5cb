/*
 * Loads a group thread's name in the background and puts it in the activity title. doInBackground
 * reads the payload for groupId through MessageThread.getThreadPayload. onPostExecute uses the
 * default group name string when that payload is null or empty. No subtitle is set in either case.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.MessageThread;

final class GroupNameTask extends AsyncTask<Void, Void, String>{
	final DeleteMessagesActivity activity;
	
	private Context context;
	private String groupId;

	public GroupNameTask(DeleteMessagesActivity activity, Context context, String groupId){
		this.activity = activity;
		this.context = context;
		this.groupId = groupId;
	}
	
	@Override
	protected String doInBackground(Void... args) {
		Log.d(".activity.DeleteMessagesActivity", groupId);
		String name = MessageThread.getThreadPayload(context, groupId);
				
		return name;
	}		
	
	@Override
	protected void onPostExecute(String result) {
		if(result == null || result.length() <= 0){
			activity.setTitleAndSubtitle(activity.getString(R.string.default_group_name), null);
		}else{
			activity.setTitleAndSubtitle(result,  null);
		}
		
	}
}
