/*
 * Unlinks the activity's social account: locks orientation, shows an unlinking dialog and sends
 * the unlink request with the user id, this listener's token and the social user id.
 */
package com.pelvetra.gero.activity;

import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.SocialLinkApi;
import com.pelvetra.gero.util.CTMDialog;

final class SnLinkUnlinkClickListener implements View.OnClickListener
{
	final EditSnLinkActivity activity;
	final String token;
	
	SnLinkUnlinkClickListener(EditSnLinkActivity activity, String token)
	{
		this.activity = activity;
		this.token = token;
	}
	
	@Override
	public final void onClick(View v) 
    {
    	//show progress dialog while awaiting response
    	activity.lockCurrentOrientation();                     	
        // The dialog and orientation lock stay until the activity's shareListener handles the
        // unlink reply.
        CTMDialog.showProgressDialog(activity, activity.getString(R.string.pd_lbl_unlinking_account)); 

        //unlink request
        SocialLinkApi.unlinkSocialNetwork(activity.userId, token, activity.socialUserId, activity.shareListener);
    }
}
