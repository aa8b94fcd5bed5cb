package com.pelvetra.gero.ui;

import android.support.v4.app.k;

public interface OnStatusEditedListener {

	/**
	 * Receives the dialog fragment that made the edit and the new status text.
	 */
	public void onStatusEdited(k fragment, String status);
}
