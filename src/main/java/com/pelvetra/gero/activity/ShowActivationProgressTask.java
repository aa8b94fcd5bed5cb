package com.pelvetra.gero.activity;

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
		// Order matters here. Setting -1 (unspecified) first releases the old lock, so the new
		// lock captures the present orientation.
		responseHandler.activity.setRequestedOrientation(-1);
		responseHandler.activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(responseHandler.activity, responseHandler.activity.getString(R.string.pd_lbl_requesting_activation_code));
	}
}
