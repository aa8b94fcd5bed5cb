/*
 * Toggles a row's checkbox when a thread is clicked and records the change on the activity. The
 * cursor at the clicked position supplies the thread_id. The checkbox state read before toggling
 * decides the call: a row that was unchecked goes to selectThread, and one that was checked goes
 * to deselectThread.
 */
package com.pelvetra.gero.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.pelvetra.gero.R;

final class ConversationItemClickListener implements AdapterView.OnItemClickListener {
	final DeleteConversationsActivity activity;

	ConversationItemClickListener(DeleteConversationsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Cursor thr = (Cursor) activity.threadsList.getItemAtPosition(arg2);
		CheckBox selectChkBox = (CheckBox) arg1.findViewById(R.id.chkbx_select);

		boolean selected =  selectChkBox.isChecked();

		String threadId = thr.getString(thr.getColumnIndex("thread_id"));                

		selectChkBox.setChecked(!selected);

		if(!selected)
			activity.selectThread(threadId);
		else
			activity.deselectThread(threadId);
	}

}
