package com.pelvetra.gero.util;

import android.content.DialogInterface;

/**
 * Negative-button handler of showConfirmDialog that only dismisses.
 */
final class CancelDismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
