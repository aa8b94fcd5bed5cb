package com.pelvetra.gero.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvetra.gero.R;

/**
 * Spinner adapter whose items are country codes. The drop-down shows "name (code)" taken from a
 * parallel array of names.
 */
public class CountryAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private String[] country_code_list;
	private String[] country_name_list;


	/**
	 * Names come from countries2 when hasPelvetraPrefix is set, else countries. The chosen array
	 * must line up with cc_list and be at least as long, or rows mismatch or indexing throws.
	 */
	public CountryAdapter(Context context, int resource, String[] cc_list, boolean hasPelvetraPrefix) {
		super(context,resource,cc_list);
		mContext = context;
		country_code_list = cc_list;
		
		if(hasPelvetraPrefix)
			country_name_list = mContext.getResources().getStringArray(R.array.countries2);
		else
			country_name_list = mContext.getResources().getStringArray(R.array.countries);
	}

	@Override
	public String getItem(int position) {
		return country_code_list[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomViewDropDown(position, convertView, parent);
	}

	// Builds the rows shown in the spinner's drop-down list.
	public View getCustomViewDropDown(int position, View convertView, ViewGroup parent) {
		// Casts the context to Activity, so the adapter must be built with an Activity. A new row
		// is inflated on each call; convertView is ignored.
		View view = ((Activity)mContext).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
		tv1.setText(country_name_list[position] + " (" + country_code_list[position] + ")");

		return view;
	}

}
