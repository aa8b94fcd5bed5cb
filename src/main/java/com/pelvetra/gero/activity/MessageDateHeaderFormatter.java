/*
 * Supplies the section header title for each message row by formatting the row's timestamp column
 * with CTMDateUtils.formatDate2. The returned title is what the sectioned list shows as that row's
 * header.
 */
package com.pelvetra.gero.activity;

import android.database.Cursor;

import com.mobsandgeeks.adapters.Sectionizer;
import com.pelvetra.gero.util.CTMDateUtils;

import java.util.Date;

final class MessageDateHeaderFormatter implements Sectionizer {
	
	final DeleteMessagesActivity activity;
	
	MessageDateHeaderFormatter(DeleteMessagesActivity activity){
		this.activity = activity;
	}
	
	@Override
	public String getSectionTitleForItem(Object obj) {
		Cursor cur = (Cursor) obj;
		Long date = cur.getLong(cur.getColumnIndex("timestamp"));
		
		return CTMDateUtils.formatDate2(new Date(date/1000));
	}

}
