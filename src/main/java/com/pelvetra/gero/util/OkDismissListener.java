package com.pelvetra.gero.util;

import android.content.DialogInterface;

/**
 * Dismisses the alert but leaves DialogUtils.alertDialog set.
 */
final class OkDismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
