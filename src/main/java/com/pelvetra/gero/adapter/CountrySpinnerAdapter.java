package com.pelvetra.gero.adapter;

import android.content.Context;

/**
 * CountryAdapter with the platform's spinner item as the layout of the closed spinner.
 */
public class CountrySpinnerAdapter extends CountryAdapter {

	/**
	 * hasPelvetraPrefix selects the names array, as in CountryAdapter. The context must be an
	 * Activity.
	 */
	public CountrySpinnerAdapter(Context context, String[] cc_list, boolean hasPelvetraPrefix) {
		super(context, android.R.layout.simple_spinner_item, cc_list, hasPelvetraPrefix);
	}
}
