/*
 * Positive-button handler for the unlink dialog: passes the owning fragment and its stored msisdn
 * to the attached listener, and does nothing when no listener is attached.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;

final class ConfirmUnlinkListener implements DialogInterface.OnClickListener {

	final UnlinkMsisdnDialogFragment owner;

	ConfirmUnlinkListener(UnlinkMsisdnDialogFragment host) {
		this.owner = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		if ( owner.listener != null ) {
			owner.listener.onUnlinkConfirmed(owner, owner.msisdn);
		}
	}

}
