/*
 * Draws a conversation thread from a cursor holding _id, type, message and date columns. Rows
 * whose type is "send" use the sent-message theme layout, and all other rows use the received one.
 * Both get date and body font sizes from MessageThemeManager. getView moves the shared cursor
 * itself to the requested position, formats the date with DateUtil.getDate, and inflates a new
 * view for every row.
 */
package com.pelvetra.gero;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelvetra.gero.themes.MessageThemeManager;
import com.pelvetra.gero.util.DateUtil;

public class MessageThreadAdapter extends SimpleCursorAdapter {

	private LayoutInflater inflator;

	/**
	 * The same cursor handed to the superclass; getView moves it directly rather than going
	 * through the superclass.
	 */
	private final Cursor c;
	
	private Context mCtx;
	
	public MessageThreadAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.c=c;
		this.mCtx = context;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageThreadItem holder;

		View view;
		/* Find the item */
		try {

			
			// The result of moveToPosition is ignored. At a bad position the reads below throw and
			// the catch takes over.
			c.moveToPosition(position);
			
			String id = c.getString(c.getColumnIndexOrThrow("_id"));
			String type = c.getString(c.getColumnIndexOrThrow("type"));
			String message = c.getString(c.getColumnIndexOrThrow("message"));
			String date = c.getString(c.getColumnIndexOrThrow("date"));
			date = DateUtil.getDate(date, true);
			
			// Only the exact value "send" picks the sent theme; a null type throws and ends in the
			// catch.
			if (type.equals("send")) {
				view = inflator.inflate(MessageThemeManager.getMessageSentTheme(mCtx), null);
				((TextView) view.findViewById(R.id.date)).setTextSize(MessageThemeManager.getDateFontSize(mCtx));
				((TextView) view.findViewById(R.id.body)).setTextSize(MessageThemeManager.getMessageBodyFontSize(mCtx));
			} else {
				view = inflator.inflate(MessageThemeManager.getMessageReceivedTheme(mCtx), null);
				((TextView) view.findViewById(R.id.date)).setTextSize(MessageThemeManager.getDateFontSize(mCtx));
				((TextView) view.findViewById(R.id.body)).setTextSize(MessageThemeManager.getMessageBodyFontSize(mCtx));
			}

			holder = new MessageThreadItem();

			holder.id = (TextView) view.findViewById(R.id.id);

			holder.message = (TextView) view.findViewById(R.id.body);

			holder.date = (TextView) view.findViewById(R.id.date);

			holder.id.setText(id);

			holder.message.setText(message);

			holder.date.setText(date);

				
		} catch (Exception e) {
			// On any failure the recycled convertView comes back unchanged, or null if there was
			// none.
			view = convertView;
		}
		return view;
	}

	static class MessageThreadItem {
		public TextView id;

		public TextView message;

		public TextView date;
	}

}
