/*
 * Builds the long-press menu for a thread message from the cursor row at the pressed position. It
 * chooses one of four menu resources by the row's type and message_type, then titles the menu
 * "Message".
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvetra.gero.R;

final class MessageContextMenuListener implements View.OnCreateContextMenuListener {
	MessageContextMenuListener(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		// menuInfo is cast without a check, so this listener must be registered on an AdapterView
		// that supplies AdapterContextMenuInfo. v is likewise assumed to be a ListView whose items
		// are Cursors. A null cursor adds no menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		if (v != null){
			ListView listView = (ListView) v;
			Cursor c = (Cursor) listView.getItemAtPosition(info.position);
			
			if (c != null){
				// Both columns are looked up by name, so the cursor must carry type and
				// message_type. Any messageType other than 0 picks a voice menu; for example, type
				// 2 with messageType 3 inflates the sent voice menu.
				final int type = c.getInt(c.getColumnIndex("type"));
				final int messageType = c.getInt(c.getColumnIndex("message_type"));
				final MenuInflater inflater = fragment.getActivity().getMenuInflater();
				
				// type 1 is a received message, message type 0 is text
				if (type == 1){
					if (messageType == 0){
						inflater.inflate(R.menu.menu_fragment_messages_thread_received, menu);
					}else {
						inflater.inflate(R.menu.menu_fragment_messages_voice_received, menu);
					}
				}else {
					if (messageType == 0){
						inflater.inflate(R.menu.menu_fragment_messages_thread, menu);
					}else {
						inflater.inflate(R.menu.menu_fragment_messages_voice_sent, menu);
					}
				}
				
				menu.setHeaderTitle("Message");
			}
		}
	}
	
	private final MessageThreadFragment fragment;
}
