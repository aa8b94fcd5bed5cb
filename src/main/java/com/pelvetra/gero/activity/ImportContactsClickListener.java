/*
 * Dialog button handler that turns on automatic contact sync, then clears stored contacts in the
 * background under an import progress dialog. ClearDataAsyncTask closes that dialog and finishes
 * login when it is done.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;

final class ImportContactsClickListener implements android.content.DialogInterface.OnClickListener
{
	final LoginActivity activity;

	ImportContactsClickListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.progress_importing_contacts));
		Log.d(".activity.LoginActivity", "hehehehehe");
		Context context = activity;
		Preferences preferences = Preferences.getInstance(context);
		// Saved before the task starts, so the flag is already set when login finishes.
		preferences.putBoolean("key_allow_autosync_contacts", true);
		(new ClearDataAsyncTask(activity, (byte) 0)).execute(new Void[0]);
	}
}
