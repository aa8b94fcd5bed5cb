/*
 * Supplies autocomplete suggestions from buddy rows for a text field. When the user types,
 * runQueryOnBackgroundThread asks UserDbAdapter.getBuddies for rows matching the text for the
 * stored user id, and keeps that cursor in mCursor so that close() can release it. newView and
 * bindView both show screen_name as the title with buddy_id below it, or buddy_id alone when the
 * screen name is null or empty. convertToString builds the text that goes into the field when a
 * suggestion is picked.
 */
package com.pelvetra.gero;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

public class ContactsAutoCompleteCursorAdapter extends CursorAdapter implements
		Filterable {

	private LayoutInflater inflator;
	private UserDbAdapter mDbHelper;
	/**
	 * Latest cursor returned by the filter query; close() acts on this one, not on the cursor
	 * passed to the constructor.
	 */
	private Cursor mCursor;
	private String userid;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 */
	public ContactsAutoCompleteCursorAdapter(Context context, Cursor c,
			String userid) {
		super(context,c);
		this.userid = userid;

		mDbHelper = UserDbAdapter.getInstance(context);
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		String buddyid = cursor.getString(cursor
				.getColumnIndex("buddy_id"));
		String screenname = cursor.getString(cursor
				.getColumnIndex("screen_name"));

		/* Inflate a new view */
		View view = new View(context);
		view = inflator.inflate(R.layout.auto_contacts_item, null);

		TextView t = (TextView) view.findViewById(R.id.title);
		TextView s = (TextView) view.findViewById(R.id.subtitle);
	
		// A null screen name and an empty one are handled the same way, moving the buddy id up
		// into the title line.
		if (screenname != null && !screenname.equals("")){
			t.setText(screenname);
			s.setText(buddyid);
		} else{
			t.setText(buddyid);
			s.setText("");
		}	
		

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String buddyid = cursor.getString(cursor
				.getColumnIndex("buddy_id"));
		String screenname = cursor.getString(cursor
				.getColumnIndex("screen_name"));

		TextView t = (TextView) view.findViewById(R.id.title);
		TextView s = (TextView) view.findViewById(R.id.subtitle);
	
		if (screenname != null && !screenname.equals("")){
			t.setText(screenname);
			s.setText(buddyid);
		} else{
			t.setText(buddyid);
			s.setText("");
		}	
	}

	@Override
	public String convertToString(Cursor cursor) {
		String buddyid = cursor.getString(cursor
				.getColumnIndex("buddy_id"));
		String screenname = cursor.getString(cursor
				.getColumnIndex("screen_name"));

		if (screenname != null && !screenname.equals("")){
			// Example: screen name "Ann" and buddy id "ann42" give "Ann <ann42>"; with no screen
			// name the bare buddy id is returned.
			buddyid = screenname+" <"+buddyid + ">";
			
		} 
		
		return buddyid;
	}

	public void close() {
		// Any exception is swallowed, including the one thrown when no query has run yet and
		// mCursor is still null.
		try {
			mCursor.close();
		} catch (Exception e) {
		}
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor result = null;
		try {
			String name = constraint.toString();
			
			// Only a non-empty constraint is trimmed, so "  bo " is searched as "bo".
			if (name.length() > 0) {
				name = name.trim();
			}

			// A null constraint throws in toString above; the catch then leaves result null.
			mCursor = mDbHelper.getBuddies(this.userid, name);
			result = mCursor;
		} catch (Exception e) {
		}
		return result;
	}

}
