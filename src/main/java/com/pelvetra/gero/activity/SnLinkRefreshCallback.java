/*
 * Receives the profile refresh that follows a link change; on success the superclass processes the
 * response first, and every outcome posts a runnable that dismisses the dialog, unlocks
 * orientation and finishes the activity.
 */
package com.pelvetra.gero.activity;

import android.content.Context;

import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.util.Preferences;

final class SnLinkRefreshCallback extends ProfileResponseHandler
{
	/**
	 * The clear-cache runnable; handler.handler reaches the update handler and, through it, the
	 * activity.
	 */
	final SnLinkClearCacheRunnable handler;
	
	SnLinkRefreshCallback(SnLinkClearCacheRunnable runnable, Preferences prefs, Context context)
	{
		super(prefs, context);
		handler = runnable;
	}
	
	@Override
	public final void onSuccess(int statusCode, String response)
	{
		super.onSuccess(statusCode, response);
		handler.handler.activity.runOnUiThread(new SnLinkRefreshSuccessRunnable(this));
	}
	
	/**
	 * Neither failure overload is guarded by a flag here, so each call posts its own runnable.
	 */
	@Override
	public final void onFailure(Throwable error) 
	{
		handler.handler.activity.runOnUiThread(new SnLinkRefreshErrorRunnable(this));
	}
	
	@Override
	public final void onFailure(Throwable error, String response) 
	{
		handler.handler.activity.runOnUiThread(new SnLinkRefreshFailureRunnable(this));
	}
}
