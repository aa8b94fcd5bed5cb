/*
 * Turns a tap on a row of the main contacts list into a call request: the row's cursor gives the
 * number column, which is passed to the host's onCallNumber.
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class MainListClickListener implements AdapterView.OnItemClickListener {
	final ContactsFragment fragment;

	MainListClickListener(ContactsFragment contactsfragment) {
		fragment = contactsfragment;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Cursor cursor = (Cursor)fragment.contactsList.getItemAtPosition(position);
		fragment.host.onCallNumber(cursor.getString(cursor.getColumnIndex("number")));
	}
}
