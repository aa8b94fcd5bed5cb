/*
 * Handles the reply to a photo upload: success starts a profile refresh whose PhotoUploadCallback
 * ends the flow, and the first failure posts a runnable that only clears the dialog and the
 * orientation lock.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;

final class PhotoUploadResponseHandler extends AsyncHttpResponseHandler
{
	final EditPhotoActivity activity;
	
	PhotoUploadResponseHandler(EditPhotoActivity parent)
	{
		activity = parent;
	}
	
	/**
	 * Shared guard that lets only the first onFailure call post the cancel runnable.
	 */
	private boolean handled = false;
	
	@Override
	public final void onSuccess(int responseCode, String response)
	{
		// Every onSuccess call starts the refresh, whatever responseCode holds; the preferences
		// and application context go to the callback.
		final Preferences preferences = Preferences.getInstance(activity);
		final Context c = activity.getApplicationContext();
		
		//On response, we refresh our profile cache
		ProfileApi.fetchProfileDetails(activity.userId, activity.accessToken, new PhotoUploadCallback(this, preferences, c));
	}

	@Override
	public final void onFailure(Throwable error, String content) 
	{
		if(!handled)
		{
			handled = true;
			
			activity.runOnUiThread(new PhotoUploadCancelRunnable(this));
		}
	}
}
