/*
 * Runs Contact.initialize on a background thread. Back on the UI thread, onPostExecute releases
 * the orientation lock and closes the progress dialog that were in place while initialization ran.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.CTMDialog;

final class PinInitTask extends AsyncTask<Object, Object, Object> {
	final PINVerificationActivity activity;

	PinInitTask(PINVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		Contact.initialize(activity.getApplicationContext());
		// No result is needed, since onPostExecute ignores its argument.
		return null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.dismissProgressDialog();
	}
}
