package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

/**
 * Success path of the SMS invite: closes the progress dialog and tells the user; the dialog's
 * button closes the picker.
 */
final class InviteSuccessRunner implements Runnable {
	final InviteResponseHandler handler;

	InviteSuccessRunner(InviteResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		CTMDialog.dismissProgressDialog();
		CTMDialog.showDialogWithListener(handler.activity, handler.activity.getString(R.string.msg_invite_sent),
				new ActivityFinishDialogListener(this));
	}
}
