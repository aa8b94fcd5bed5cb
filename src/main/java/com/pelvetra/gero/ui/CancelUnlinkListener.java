package com.pelvetra.gero.ui;

import android.content.DialogInterface;

/**
 * Negative button handler; it calls dismiss() on the owning dialog fragment.
 */
final class CancelUnlinkListener implements DialogInterface.OnClickListener {

	final UnlinkMsisdnDialogFragment owner;

	CancelUnlinkListener(UnlinkMsisdnDialogFragment host) {
		this.owner = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.dismiss();
	}

}
