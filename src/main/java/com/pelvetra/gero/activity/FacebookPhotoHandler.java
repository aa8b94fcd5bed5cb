/*
 * Handles the reply to a photo request for the edit-photo screen: success clears the cached cover
 * URI, shows a placeholder image and posts a runnable that finishes with RESULT_OK, while the
 * first failure posts a runnable that only ends the waiting state.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.Preferences;
import com.pelvetra.gero.util.ResourceBitmapLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;

final class FacebookPhotoHandler extends AsyncHttpResponseHandler
{
	final EditPhotoActivity activity;
	
	FacebookPhotoHandler(EditPhotoActivity parent)
	{
		activity = parent;
	}
	
	/**
	 * Set on the first onFailure call, so later failure calls on this handler post no second
	 * runnable.
	 */
	private boolean handled = false;

	@SuppressWarnings("deprecation")
	@Override
	public final void onSuccess(int statusCode, String response)
	{
		super.onSuccess(statusCode, response);
		
		// Writing null for the cover URI key drops the cached cover.
		Preferences.getInstance(activity).putString("key_profile_pic_cover_uri", null);
		activity.profileImage.setImage(new ResourceBitmapLoader(R.drawable.com_facebook_profile_picture_blank_portrait), R.drawable.ic_default_profile_pic, R.drawable.ic_default_profile_pic);
		
		activity.runOnUiThread(new FacebookPhotoSuccessRunnable(this));
	}
	
	@Override
	public final void onFailure(Throwable error, String response) 
	{
		if(!handled)
		{
			handled = true;
			activity.runOnUiThread(new FacebookPhotoFailureRunnable(this));
		}
	}
}
