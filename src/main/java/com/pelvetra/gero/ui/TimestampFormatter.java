package com.pelvetra.gero.ui;

import android.database.Cursor;

import com.b.adapter.a_2;
import com.pelvetra.gero.util.DateFormatter;

import java.util.Date;

final class TimestampFormatter implements a_2 {
	TimestampFormatter(MessageThreadFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final String a(final Object item){
		final Cursor cursor = (Cursor) item;
		final Long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		
		return DateFormatter.format(new Date(timestamp / 1000L));
	}
	
	private final MessageThreadFragment fragment;
}
