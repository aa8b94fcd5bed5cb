/*
 * Click listener that dismisses its dialog; showAlertDialog uses it for the OK button.
 */
package com.pelvetra.gero.util;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
