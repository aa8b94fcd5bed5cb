/*
 * Keeps the launcher's service field in step with the binding. It is set from the ServiceBinder
 * when the connection comes up and cleared to null when it drops.
 */
package com.pelvetra.gero.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvetra.gero.service.ServiceBinder;

final class LauncherServiceConnection implements ServiceConnection
{
	final LauncherActivity activity;

	LauncherServiceConnection(LauncherActivity launcheractivity)
	{
		activity = launcheractivity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder ibinder)
	{
		// The cast expects a ServiceBinder; any other binder type throws ClassCastException.
		activity.service = ((ServiceBinder)ibinder).service;
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		activity.service = null;
	}
}
