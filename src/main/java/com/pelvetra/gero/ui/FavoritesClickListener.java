/*
 * Turns a tap on a favorites row into a call request: the row's cursor gives the number column,
 * which is passed to the host's onCallNumber.
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class FavoritesClickListener implements AdapterView.OnItemClickListener {
	final ContactsFragment fragment;
	FavoritesClickListener(ContactsFragment contactsfragment) {
		fragment = contactsfragment;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Cursor item = (Cursor)fragment.favoritesList.getItemAtPosition(position);
		fragment.host.onCallNumber(item.getString(item.getColumnIndex("number")));
	}
}
