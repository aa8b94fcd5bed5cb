/*
 * Posted by LoginResponseHandler on an HTTP 400 login failure. After closing the progress dialog
 * and unlocking orientation, it shows the incorrect-PIN alert and empties the PIN field.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.widget.EditText;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class PinIncorrectRunnable implements Runnable {
	final LoginResponseHandler handler;

	PinIncorrectRunnable(LoginResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		// show appropriate error message
		CTMDialog.dismissProgressDialog();

		handler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		CTMDialog
			.showAlertDialog(handler.activity, handler.activity.getString(R.string.error_incorrect_pin));

		// clear verification code when incorrect
		final EditText pinEditText = (EditText) handler.activity.findViewById(R.id.et_pin_code);
		// The field is emptied after the alert is shown, so the user must type the whole code
		// again.
		pinEditText.setText("");
	}
}
