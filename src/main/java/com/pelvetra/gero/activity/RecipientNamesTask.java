/*
 * Builds a conversation's title and subtitle in the background from a comma-separated id list. The
 * first id's display name becomes the title. With two ids, the second name follows an ampersand.
 * With more, the subtitle counts the rest: for example, "a,b,c,d" gives "& 3 others". A single id
 * leaves the subtitle null.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvetra.gero.model.Contact;

final class RecipientNamesTask extends AsyncTask<Void, Void, String[]>{

	final DeleteMessagesActivity activity;
	
	private Context context;
	private String threadIds;
	
	public RecipientNamesTask(DeleteMessagesActivity activity, Context context, String threadIds){
		this.activity = activity;
		this.context = context;
		this.threadIds = threadIds;
	}
	
	@Override
	protected String[] doInBackground(Void... args) {
		String[] ids = threadIds.split(",");
		String titleText = null;
		String subtitleText = null;
		
		titleText = Contact.getDisplayName(context, ids[0]);
		
		if(ids.length > 1){
			if(ids.length == 2)	//single recipient
				subtitleText = "& " + Contact.getDisplayName(context, ids[1]);
			else
				subtitleText = "& " + (ids.length - 1) + " others";
		}
		
		return new String[] {titleText, subtitleText};
	}		
	
	@Override
	protected void onPostExecute(String[] result) {
		activity.setTitleAndSubtitle(result[0], result[1]);		
	}
}
