/*
 * Builds settings rows from string maps in three forms, inflating a new view each time. A header
 * is used when "section" is set, a two-line item when "subtitle" is set, and a one-line item
 * otherwise. Section is checked first, so it wins when a map has both.
 */
package com.pelvetra.gero;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsAdapter extends SimpleAdapter {

	private LayoutInflater inflator;

	/**
	 * The same list handed to the superclass; getView reads rows from it by position.
	 */
	private ArrayList<HashMap<String, String>> data;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 */
	public SettingsAdapter(Context context,
			ArrayList<HashMap<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		/* Find the item */
		Map<String, String> item = data.get(position);

		String section = item.get("section");

		String title = item.get("title");

		String subtitle = item.get("subtitle");
		MessageListItem holder;

		/* Inflate a new view for the row */
		holder = new MessageListItem();
		// Example: {title "Sound", subtitle "On"} gives settings_item, and {title "About"} gives
		// settings_solo.
		if (section != null) {
			view = inflator.inflate(R.layout.settings_header, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.title.setText(section);
		} else if(subtitle!=null) {
			view = inflator.inflate(R.layout.settings_item, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.title.setText(title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.subtitle.setText(subtitle);
		} else {
			view = inflator.inflate(R.layout.settings_solo, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.title.setText(title);
		}

		return view;
	}

	/**
	 * Represents an item on the settings list
	 */
	static class MessageListItem {
		/**
		 * Filled per call and then dropped; it is never stored on the view.
		 */
		public TextView title;
		public TextView subtitle;

	}
}
