/*
 * Opens a thread from the all-conversations list. It reads thread_id and thread_type from the
 * clicked row's cursor and passes them to the fragment's listener.
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class ConversationItemClickListener implements AdapterView.OnItemClickListener {

	final ConversationsFragment fragment;
	
	ConversationItemClickListener(final ConversationsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position counts the error header row, and getItemAtPosition maps it past that header to
		// the right cursor row.
		Cursor cursor = (Cursor) fragment.conversationList.getItemAtPosition(position);

		Log.d(".fragment.ConversationsFragment", "threadId selected = " + cursor.getString(cursor.getColumnIndex("thread_id")));
		
		fragment.listener.onThreadSelected(
				cursor.getString(cursor.getColumnIndex("thread_id")), 
				cursor.getString(cursor.getColumnIndex("thread_type")));
	}

}
