/*
 * Dialog button listener that opens MainActivity in a cleared new task and broadcasts finishLogin.
 * It treats every button the same. Unlike PinDismissListener, it does not call finish on the
 * activity itself.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class PinVerifiedClickListener implements DialogInterface.OnClickListener {

	final PINVerificationActivity activity;

	PinVerifiedClickListener(PINVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface arg0, final int arg1) {
		final Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		activity.startActivity(intent);
		activity.sendBroadcast(new Intent("com.pelvetra.gero.broadcast.finishLogin"));
	}
}
