package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

/**
 * Reply to the SMS invite posted by ContactPickerActivity.toggleFavorite. Both paths close the
 * progress dialog on the UI thread.
 */
final class InviteResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final ContactPickerActivity activity;

	InviteResponseHandler(ContactPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int statusCode, String response) {
		activity.runOnUiThread(new InviteSuccessRunner(this));
	}

	@Override
	public final void onFailure(Throwable error, String response) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The picker stays open so another pick can be tried.
				CTMDialog.dismissProgressDialog();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				CTMDialog.showAlertDialog(activity, activity.getString(R.string.error_system_or_generic));
			}
		});
	}
}
