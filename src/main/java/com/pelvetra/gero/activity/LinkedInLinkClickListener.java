/*
 * Starts LinkedIn linking: locks orientation, shows a connecting dialog and begins login with a
 * callback holding this listener, which the success and failure runnables reach back through.
 */
package com.pelvetra.gero.activity;

import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.oauth.OAuthManager;
import com.pelvetra.gero.util.CTMDialog;

final class LinkedInLinkClickListener implements View.OnClickListener
{
	final EditSnLinkActivity activity;
	final String token;
	
	LinkedInLinkClickListener(EditSnLinkActivity activity, String token)
	{
		this.activity = activity;
		this.token = token;
	}
	
	@Override
	public final void onClick(View v) 
	{
		final OAuthManager authClient = OAuthManager.getInstance();
		
		activity.lockCurrentOrientation();
		// The dialog stays up until LinkedInAuthFailureRunnable dismisses it or the link request's
		// listener handles the reply.
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.pd_lbl_connecting_to_linkedin));
		
		//authenticate with linkedin
		authClient.loginWithLinkedIn(new LinkedInAuthCallback(this), activity);
	}
}
