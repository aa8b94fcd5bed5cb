package com.pelvetra.gero.activity;

/**
 * Shows the connection crouton that its ConnectionStateTask has just built; runs on the UI thread.
 */
final class CroutonQueueRunner implements Runnable
{
	final ConnectionStateTask owner;

	CroutonQueueRunner(ConnectionStateTask connectionstatetask)
	{
		owner = connectionstatetask;
	}

	@Override
	public final void run()
	{
		owner.activity.connectionMonitor.show();
	}
}
