package com.pelvetra.gero.activity;

import com.pelvetra.gero.constants.ConnectionState;

import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;

/**
 * Keeps BaseActivity.monitorActive in step with the connection crouton: true while it is on
 * screen. A crouton removed after a newer state was recorded leaves the flag to the newer one.
 */
final class BaseCroutonCallback implements LifecycleCallback
{
	final BaseActivity activity;
	final ConnectionState state;

	BaseCroutonCallback(BaseActivity baseactivity, ConnectionState connectionstate)
	{
		activity = baseactivity;
		state = connectionstate;
	}

	@Override
	public final void onDisplayed()
	{
		activity.monitorActive = true;
	}

	@Override
	public final void onRemoved()
	{
		if (activity.connectionState == state)
		{
			activity.monitorActive = false;
		}
	}
}
