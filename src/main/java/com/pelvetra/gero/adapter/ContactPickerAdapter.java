/*
 * Binds contact cursor rows into autocomplete rows that show the name and the formatted number.
 * Each row is tagged with a Contact built from the raw cursor values, so a picker can read the
 * chosen contact back.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Contact;

public class ContactPickerAdapter extends CursorAdapter {
	
	private LayoutInflater inflater;
	
	public ContactPickerAdapter(Context context, Cursor c) {
		super(context, c);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String photoId = cursor.getString(cursor.getColumnIndex("photo_uri"));
        
        // The Contact is built before the "+" is added, so it keeps the raw number.
        Contact item = new Contact(name, number);
        item.setPhoto(photoId);
        
        final TextView title = (TextView) view.findViewById(R.id.tv_name);
        final TextView subtitle = (TextView) view.findViewById(R.id.tv_number);
        
        title.setText(name);
        // "08" numbers are shown as stored and others get "+", so "628123" shows as "+628123".
        if (!number.startsWith("08")) {
        	number = "+" + number;
        }
        subtitle.setText(number);

        view.setTag(R.id.contact_key, item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.item_contact_autocomplete, null);
		return view;
	}

}
