/*
 * Draws the message list from string maps, inflating a fresh row view on each call instead of
 * reusing convertView. A row whose sender equals the new_message string resource gets its own
 * layout. Other rows use the unread or the read layout. The sender, message and id values, and the
 * date where the layout has one, are then written into the row's text views.
 */
package com.pelvetra.gero;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MessageListAdapter extends SimpleAdapter {

	private LayoutInflater inflator;

	private List<Map<String, String>> data;
	
	private Context context;
	
	

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 */
	public MessageListAdapter(Context context, List<Map<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);

		this.context = context;
		this.data = data;

		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		
		/* Find the item */
		Map<String, String> item = data.get(position);

		String sender = item.get("sender");
		String message = item.get("message");
		String date = item.get("date");
		String unread = item.get("unread");
		String id = item.get("id");
		String contactid = item.get("contactid");
		try{
			// The superclass view is built and thrown away, and any exception from it is ignored.
			super.getView(position, convertView, parent);
		} catch(Exception e){
			
		}
		
		/* Inflate a new view for the row */
		
		if (sender.equals(context.getString(R.string.new_message))){
			view = inflator.inflate(R.layout.new_message, null);
		} else {
			// Only the exact string "true" marks a row unread; null or any other value uses the
			// read layout.
			if (unread != null && unread.equals("true")) {
				view = inflator.inflate(R.layout.unread, null);
				
			} else{
				view = inflator.inflate(R.layout.read, null);
				
			}
		}
		
		// Title, subtitle and id are set without checks below, so each of the three layouts must
		// contain them; only the date view may be missing.
		TextView titleField = (TextView) view.findViewById(R.id.title);
		TextView subtitleField = (TextView) view
				.findViewById(R.id.subtitle);
		
		TextView dateField = (TextView) view.findViewById(R.id.date);
		
		TextView idField = (TextView) view.findViewById(R.id.id);
		
		
		titleField.setText(sender);

		subtitleField.setText(message);
		
		idField.setText(id);
		
		if(dateField!=null)
		 dateField.setText(date);

		return view;
	}
}
