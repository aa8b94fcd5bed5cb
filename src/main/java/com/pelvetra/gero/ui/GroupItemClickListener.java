/*
 * Opens a thread from the group list. It reads thread_id and thread_type from the clicked row's
 * cursor and hands them to the fragment's listener.
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class GroupItemClickListener implements AdapterView.OnItemClickListener{
	
	final ConversationsFragment fragment;
	
	GroupItemClickListener(final ConversationsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position includes the group error header, and getItemAtPosition maps past it to the
		// right cursor row.
		Cursor cursor = (Cursor) fragment.groupList.getItemAtPosition(position);

		fragment.listener.onThreadSelected(
				cursor.getString(cursor.getColumnIndex("thread_id")), 
				cursor.getString(cursor.getColumnIndex("thread_type")));
	}

}
