package com.pelvetra.gero.activity;

/**
 * Posted by LauncherInitTask so the migration screen is started from the UI thread.
 */
final class MigrationStartRunnable implements Runnable
{
	final LauncherActivity activity;

	MigrationStartRunnable(LauncherActivity launcheractivity)
	{
		activity = launcheractivity;
	}

	@Override
	public final void run()
	{
		activity.startMigration();
	}
}
