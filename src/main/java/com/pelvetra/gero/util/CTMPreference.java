package com.pelvetra.gero.util;

import android.content.Context;
import android.preference.Preference;

public class CTMPreference extends Preference {

	/**
	 * Passes the Context on to Preference; only subclasses or this package can construct it.
	 */
	protected CTMPreference(Context context) {
		super(context);
	}
}
