/*
 * Deletes every stored contact in the background. Then, on the UI thread, it releases the
 * orientation lock, closes the progress dialog and finishes the login activity.
 * ImportContactsClickListener starts it right after showing that dialog.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.CTMDialog;

final class ClearDataAsyncTask extends AsyncTask
{
	final LoginActivity activity;

	private ClearDataAsyncTask(LoginActivity loginactivity)
	{
		super();
		activity = loginactivity;
	}

	/**
	 * The byte argument is ignored; this overload only forwards to the private constructor.
	 */
	ClearDataAsyncTask(LoginActivity loginactivity, byte byte0)
	{
		this(loginactivity);
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		Context context = activity.getApplicationContext();
		Contact.deleteAll(context);
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.dismissProgressDialog();
		activity.finish();
	}
}
