/*
 * Callback that receives a dialog fragment together with the text it submitted.
 */
package com.pelvetra.gero.ui;

import android.support.v4.app.DialogFragment;

public interface OnStatusEditedListener {

	public void onStatusEdited(DialogFragment fragment, String status);
}
