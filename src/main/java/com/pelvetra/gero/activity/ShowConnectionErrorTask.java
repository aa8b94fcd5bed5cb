/*
 * Shows the alert for a failed user-type lookup after closing the progress dialog and releasing
 * the orientation lock. UserTypeResponseHandler posts it only while its errorShown flag is clear.
 */
package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

import org.apache.http.conn.HttpHostConnectException;

final class ShowConnectionErrorTask implements Runnable
{
	final UserTypeResponseHandler responseHandler;
	final Throwable					error;

	ShowConnectionErrorTask(UserTypeResponseHandler usertyperesponsehandler, Throwable throwable)
	{
		responseHandler = usertyperesponsehandler;
		error = throwable;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		responseHandler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// A refused host connection gets the no-internet message. Every other throwable, including
		// null, gets the generic system error.
		if (error instanceof HttpHostConnectException)
		{
			CTMDialog.showAlertDialog(responseHandler.activity, responseHandler.activity.getString(R.string.err_no_internet));
			return;
		}
		else
		{
			CTMDialog.showAlertDialog(responseHandler.activity, responseHandler.activity.getString(R.string.error_system_or_generic));
			return;
		}
	}
}
