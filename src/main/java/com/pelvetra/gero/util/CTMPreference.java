package com.pelvetra.gero.util;

import android.preference.Preference;

public class CTMPreference extends Preference {

	/**
	 * Passes a null Context to Preference; only subclasses or this package can construct it.
	 */
	protected CTMPreference() {
		super(null);
	}
}
