/*
 * Builds the long-press menu for a contact row. It reads the name and the favorite and blocked
 * flags from the row's cursor and inflates the contacts menu. It then relabels the favorite and
 * block items so that each offers the opposite of the contact's current state, and puts the name
 * in the header.
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvetra.gero.R;

final class ContactContextMenuListener implements View.OnCreateContextMenuListener {


	final ContactsFragment fragment;

	ContactContextMenuListener(ContactsFragment fragment){
		this.fragment = fragment;
	}

	@SuppressWarnings("ResourceType")
	@Override
	public final void onCreateContextMenu(
			ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The casts assume the listener sits on a ListView, whose menu info carries the pressed
		// position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListView list = (ListView) v;

		Cursor cursor = (Cursor) list.getItemAtPosition(info.position);

		// A row without a cursor gets no inflated items and no header.
		if(cursor != null){

			String displayName = cursor.getString(cursor.getColumnIndex("name"));
			// Both flags are stored as integers, and only exactly 1 counts as set; 0 or any other
			// value gives the "add" and "block" labels.
			boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite"))==1;
			boolean isBlocked = cursor.getInt(cursor.getColumnIndex("is_blocked"))==1;

			// getActivity must be non-null here, so the fragment has to be attached when the menu
			// opens.
			MenuInflater inflater = fragment.getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_fragment_contacts, menu);

			MenuItem actionAddRemoveFavorites =  menu.findItem(R.id.action_add_remove_favorites);
			if(isFavorite){
				actionAddRemoveFavorites.setTitle(fragment.getString(R.string.remove_from_favorites));
			}
			else{
				actionAddRemoveFavorites.setTitle(fragment.getString(R.string.add_to_favorites));
			}

			MenuItem actionBlockUnblock =  menu.findItem(R.id.action_block_unblock);
			if(isBlocked){
				actionBlockUnblock.setTitle(fragment.getString(R.string.unblock));
			}
			else{
				actionBlockUnblock.setTitle(fragment.getString(R.string.block));
			}

		menu.setHeaderTitle(displayName);
		}
	}
}
