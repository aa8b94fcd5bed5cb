/*
 * Callback the status dialog uses to return the saved text; an empty string means the status was
 * deleted.
 */
package com.pelvetra.gero.ui;

import android.support.v4.app.DialogFragment;

public interface OnStatusSavedListener {
	
	public void onStatusSaved(DialogFragment fragment, String status);
}
