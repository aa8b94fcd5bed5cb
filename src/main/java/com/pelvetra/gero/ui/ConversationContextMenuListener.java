/*
 * Inflates the conversation menu with a fixed "Thread" header when the long-pressed row of the
 * all-conversations list holds a cursor. ConversationsFragment.onContextItemSelected handles the
 * chosen item.
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvetra.gero.R;

final class ConversationContextMenuListener implements View.OnCreateContextMenuListener {


	final ConversationsFragment fragment;

	ConversationContextMenuListener(ConversationsFragment fragment){
		this.fragment = fragment;
	}

	@SuppressWarnings("ResourceType")
	@Override
	public final void onCreateContextMenu(
			ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListView list = (ListView) v;

		// The error header was added without data, so pressing it yields null and no menu is
		// built.
		Cursor cursor = (Cursor) list.getItemAtPosition(info.position);

		if(cursor != null){

			MenuInflater inflater = fragment.getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_fragment_conversation, menu);

			menu.setHeaderTitle("Thread");
		}
	}

}
