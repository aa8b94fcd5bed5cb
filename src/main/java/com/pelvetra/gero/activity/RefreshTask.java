/*
 * Hides the activity's connection monitor and clears all croutons held for that activity.
 */
package com.pelvetra.gero.activity;

final class RefreshTask
	implements Runnable
{

	final ConnectionStateTask owner;

	@Override
	public final void run()
	{
		owner.activity.connectionMonitor.hide();
		de.keyboardsurfer.android.widget.crouton.Crouton.clearCroutonsForActivity(owner.activity);
	}

	RefreshTask(ConnectionStateTask connectionstatetask)
	{
		owner = connectionstatetask;
	}
}
