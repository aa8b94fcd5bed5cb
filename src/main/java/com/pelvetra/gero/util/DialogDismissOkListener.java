/*
 * Click listener that dismisses its dialog; showDialogOnDismiss uses it for OK so the dismiss
 * listener runs.
 */
package com.pelvetra.gero.util;

import android.content.DialogInterface;

final class DialogDismissOkListener implements
	DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
