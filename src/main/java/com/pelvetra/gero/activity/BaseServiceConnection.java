package com.pelvetra.gero.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvetra.gero.service.ServiceBinder;

/**
 * Binding callback for BaseActivity, as LauncherServiceConnection is for the launcher: it copies
 * the bound service onto the activity, then lets the screen react through onCtmServiceConnected.
 */
final class BaseServiceConnection implements ServiceConnection
{
	final BaseActivity activity;

	BaseServiceConnection(BaseActivity baseactivity)
	{
		activity = baseactivity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder ibinder)
	{
		activity.ctmService = ((ServiceBinder)ibinder).service;
		activity.onCtmServiceConnected();
		activity.onConnectionChanged();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		activity.ctmService = null;
	}
}
