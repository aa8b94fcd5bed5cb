/*
 * When the dialog it watches is dismissed, by a button or otherwise, it moves the user to
 * MainActivity and closes the PIN verification flow.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class PinDismissListener implements DialogInterface.OnDismissListener {
	final PINVerificationActivity activity;

	PinDismissListener(PINVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// load main activity
		final Intent intent = new Intent(activity, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK clears every existing activity in the task, so
		// MainActivity becomes its only root.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		activity.startActivity(intent);
		activity.sendBroadcast(new Intent("com.pelvetra.gero.broadcast.finishLogin"));
		activity.finish();
	}
}
