/*
 * With the Google+ token in hand, shows a connecting dialog and calls the link API with the
 * activity's user id, the listener's token and the social user id; photoListener receives the
 * reply.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.SocialLinkApi;
import com.pelvetra.gero.util.CTMDialog;

final class GooglePlusAuthSuccessRunnable implements Runnable
{
	final GooglePlusAuthCallback callback;
	final String token;
	
	GooglePlusAuthSuccessRunnable(GooglePlusAuthCallback parent, String token)
	{
		callback = parent;
		this.token = token;
	}
	
	@Override
	public final void run()
	{
		// For Google+ the connecting dialog first appears here, after login, because the click
		// listener shows none before connecting.
		CTMDialog.showProgressDialog(callback.clickListener.activity, callback.clickListener.activity.getString(R.string.pd_lbl_connecting_to_googleplus));
		SocialLinkApi.linkSocialNetworkWithToken(callback.clickListener.activity.userId, callback.clickListener.token, token, 
			callback.clickListener.activity.socialUserId, callback.clickListener.activity.photoListener);
	}
}
