/*
 * Starts linking a Facebook account: locks orientation, shows a connecting dialog and begins login
 * with a callback that holds this listener, whose activity and token the later runnables read.
 */
package com.pelvetra.gero.activity;

import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.oauth.OAuthManager;
import com.pelvetra.gero.util.CTMDialog;

final class FacebookLinkClickListener implements View.OnClickListener
{
	final EditSnLinkActivity activity;
	final String token;
	
	FacebookLinkClickListener(EditSnLinkActivity activity, String token)
	{
		this.activity = activity;
		this.token = token;
	}
	
	@Override
	public final void onClick(View v) 
	{
		final OAuthManager authClient = OAuthManager.getInstance();
		
		// The lock holds the screen orientation while login runs; the failure runnable sets it
		// back to unspecified.
		activity.lockCurrentOrientation();                     	
		CTMDialog.showProgressDialog(activity, activity.getString(R.string.pd_lbl_connecting_to_fb));
		
		//authenticate with facebook
		authClient.loginWithFacebook(new FacebookAuthCallback(this), activity);
	}
}
