package com.pelvetra.gero.ui;

import android.support.v4.app.k;

public interface OnStatusSavedListener {
	
	/**
	 * An empty status string is how Delete reports removal.
	 */
	public void onStatusSaved(k fragment, String status);
}
