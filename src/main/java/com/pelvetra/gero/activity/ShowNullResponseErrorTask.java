/*
 * Posted when reading the user-type reply throws NullPointerException. Its steps match
 * ShowGenericErrorTask: it closes the progress dialog, releases the orientation lock and shows the
 * generic system error.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowNullResponseErrorTask implements Runnable
{
	final UserTypeResponseHandler responseHandler;

	ShowNullResponseErrorTask(UserTypeResponseHandler usertyperesponsehandler)
	{
		responseHandler = usertyperesponsehandler;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		responseHandler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		CTMDialog.showAlertDialog(responseHandler.activity, responseHandler.activity.getString(R.string.error_system_or_generic));
	}
}
