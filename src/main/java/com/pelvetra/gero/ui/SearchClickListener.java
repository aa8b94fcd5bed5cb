/*
 * Turns a tap on a search-result row into a call request: the row's cursor gives the number
 * column, which is passed to the host's onCallNumber.
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class SearchClickListener implements AdapterView.OnItemClickListener {
	final ContactsFragment fragment;
	SearchClickListener(ContactsFragment contactsfragment) {
		fragment = contactsfragment;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Cursor cursor = (Cursor)fragment.searchList.getItemAtPosition(position);
		fragment.host.onCallNumber(cursor.getString(cursor.getColumnIndex("number")));
	}
	
}
