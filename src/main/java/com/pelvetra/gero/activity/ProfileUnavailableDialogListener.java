/*
 * Button listener for the signed-in-but-profile-unavailable dialog. Any button unlocks
 * orientation, launches MainActivity as the only activity of a new task, broadcasts finishLogin
 * and finishes the PIN verification activity.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

final class ProfileUnavailableDialogListener implements DialogInterface.OnClickListener {
	final ProfileUnavailableRunnable handler;

	ProfileUnavailableDialogListener(ProfileUnavailableRunnable handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(final DialogInterface arg0, final int arg1) {
		// The chain handler.handler.handler goes from ProfileUnavailableRunnable to
		// CtmProfileFetchHandler to LoginResponseHandler, which holds the activity.
		handler.handler.handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		final Intent intent = new Intent(handler.handler.handler.activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		handler.handler.handler.activity.startActivity(intent);
		handler.handler.handler.activity.sendBroadcast(new Intent("com.pelvetra.gero.broadcast.finishLogin"));
		handler.handler.handler.activity.finish();
	}
}
