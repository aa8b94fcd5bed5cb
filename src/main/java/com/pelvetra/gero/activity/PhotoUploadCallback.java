/*
 * Receives the profile refresh that follows a photo upload; on success the superclass handles the
 * response and the activity finishes with RESULT_OK, while the first failure finishes it with
 * RESULT_CANCELED and a toast.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class PhotoUploadCallback extends ProfileResponseHandler
{
	final PhotoUploadResponseHandler parent;
	
	PhotoUploadCallback(PhotoUploadResponseHandler parent, Preferences prefs, Context context)
	{
		super(prefs, context);
		this.parent = parent;
	}
	
	/**
	 * Only the first onFailure call posts the failure runnable; later calls are ignored.
	 */
	private boolean handled = false;
	
	@Override
	public final void onSuccess(int statusCode, String response)
	{
		// super.onSuccess runs before the runnable is posted, so whatever it does with the
		// response is done before the activity finishes.
		super.onSuccess(statusCode, response);
		
		parent.activity.runOnUiThread(new PhotoUploadSuccessRunnable(this));
	}
	
	@Override
	public final void onFailure(Throwable error, String response)
	{
		if(!handled)
		{
			handled = true;
			parent.activity.runOnUiThread(new PhotoUploadFailureRunnable(this));
		}
	}
}
