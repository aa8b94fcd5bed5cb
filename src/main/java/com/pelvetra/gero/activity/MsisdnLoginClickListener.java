/*
 * Dialog button handler that starts phone-number sign-in. It calls lockCurrentOrientation, shows a
 * connecting dialog, looks up the account for the activity's full MSISDN and records a tracking
 * event.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.CTMDialog;

final class MsisdnLoginClickListener implements android.content.DialogInterface.OnClickListener
{
	final LoginActivity activity;

	MsisdnLoginClickListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		activity.lockCurrentOrientation();
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.pd_lbl_connecting_to_server));
		// The reply goes to the activity's requestListener, the same listener the social login
		// callbacks use.
		AccountApi.lookupAccount("msisdn", activity.fullMsisdn, activity.requestListener);
		activity.trackEvent(TrackingConstants.signUpViaMsisdnEvent, TrackingConstants.sendLabel);
	}
}
