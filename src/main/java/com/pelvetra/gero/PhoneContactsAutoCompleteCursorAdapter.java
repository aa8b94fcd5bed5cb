/*
 * Offers phone-contact suggestions for a text field. runQueryOnBackgroundThread asks
 * UserDbAdapter.getPhoneContacts for rows matching the typed text for the stored user id. It keeps
 * the cursor in mCursor for close(). Rows show screen_name over buddy_id, or buddy_id alone when
 * there is no screen name. Picking a suggestion inserts only the buddy id.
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

public class PhoneContactsAutoCompleteCursorAdapter extends CursorAdapter
		implements Filterable {

	private LayoutInflater inflator;
	private UserDbAdapter mDbHelper;
	/**
	 * Latest cursor from the filter query, the one close() releases.
	 */
	private Cursor mCursor;
	private String userid;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 */
	public PhoneContactsAutoCompleteCursorAdapter(Context context, Cursor c,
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
	
		// Only the buddy id goes into the field, even when a screen name was shown.
		return buddyid;

	}

	public void close() {
		try {
			// Failures are swallowed, including a null mCursor before any query has run.
			mCursor.close();
		} catch (Exception e) {
		}
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor result = null;
		try {
			String name = constraint.toString();
			// Writes the constraint and its length to standard output.
			System.out.println(name+" "+name.length());
			// A 12-digit number is taken as a complete phone number and not looked up
			if (name.length() == 12){
				try{
					Long.parseLong(name);
					
				} catch (Exception e){
					mCursor = mDbHelper.getPhoneContacts(this.userid, name);
					result = mCursor;
				}
			} else {
				// Unlike the buddy search, the text is passed on untrimmed.
				mCursor = mDbHelper.getPhoneContacts(this.userid, name);
				result = mCursor;
			}
		
		} catch (Exception e) {
		}
		return result;
	}

}
