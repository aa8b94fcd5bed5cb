/*
 * Handles the account-termination confirmation. The positive button logs a confirm event,
 * broadcasts terminateAccount and finishes SettingsActivity. Any other button logs a cancel event
 * and only dismisses the dialog.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelvetra.gero.constants.TrackingConstants;

final class TerminateAccountDialogListener implements DialogInterface.OnClickListener {
	final TerminateAccountClickListener handler;

	TerminateAccountDialogListener(TerminateAccountClickListener handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			handler.activity.trackEvent(TrackingConstants.deactivateAccountConfirmEvent,
				TrackingConstants.cancelLabel);

			final Intent intent = new Intent("com.pelvetra.gero.broadcast.terminateAccount");

			// The broadcast is sent before finish is called on the settings screen.
			handler.activity.sendBroadcast(intent);
			handler.activity.finish();

		} else {

			handler.activity.trackEvent(TrackingConstants.deactivateAccountCancelEvent,
				TrackingConstants.confirmLabel);

			// No broadcast is sent on this path, so SettingsActivity stays open.
			dialog.dismiss();
		}
	}
}
