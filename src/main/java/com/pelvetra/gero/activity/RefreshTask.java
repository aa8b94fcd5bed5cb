package com.pelvetra.gero.activity;

/**
 * Holds its ConnectionStateTask to reach that task's activity for both calls.
 */
final class RefreshTask
	implements Runnable
{

	final ConnectionStateTask owner;

	@Override
	public final void run()
	{
		owner.activity.connectionMonitor.c();
		de.a.a.a.a.c.a(owner.activity);
	}

	RefreshTask(ConnectionStateTask connectionstatetask)
	{
		owner = connectionstatetask;
	}
}
