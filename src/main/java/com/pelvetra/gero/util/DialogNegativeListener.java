/*
 * Click listener that dismisses its dialog; showDialogWithButtons uses it for the Cancel button.
 */
package com.pelvetra.gero.util;

import android.content.DialogInterface;

final class DialogNegativeListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
