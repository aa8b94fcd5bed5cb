/*
 * Gives each thread row a section title formatted from its timestamp column, so rows are grouped
 * under dates.
 */
package com.pelvetra.gero.ui;

import android.database.Cursor;

import com.mobsandgeeks.adapters.Sectionizer;
import com.pelvetra.gero.util.CTMDateUtils;

import java.util.Date;

final class TimestampFormatter implements Sectionizer {
	TimestampFormatter(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final String getSectionTitleForItem(final Object item){
		final Cursor cursor = (Cursor) item;
		final Long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		
		// The stored value is divided by 1000 before it becomes a Date, which counts milliseconds.
		// For example, 5,000,000 becomes 5,000 ms, and integer division drops any remainder.
		return CTMDateUtils.formatDate2(new Date(timestamp / 1000L));
	}
	
	private final MessageThreadFragment fragment;
}
