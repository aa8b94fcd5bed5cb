package com.pelvetra.gero.activity;

import android.content.pm.ActivityInfo;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

/**
 * Replaces any current progress dialog with the activation-code progress dialog.
 */
final class ShowActivationProgressTask implements Runnable
{
	final UserTypeResponseHandler responseHandler;

	ShowActivationProgressTask(UserTypeResponseHandler usertyperesponsehandler)
	{
		responseHandler = usertyperesponsehandler;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
		// Order matters here. Releasing the old lock first lets the new lock capture the
		// present orientation.
		responseHandler.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		responseHandler.activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(responseHandler.activity, responseHandler.activity.getString(R.string.pd_lbl_requesting_activation_code));
	}
}
