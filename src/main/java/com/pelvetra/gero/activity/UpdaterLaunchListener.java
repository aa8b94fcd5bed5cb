package com.pelvetra.gero.activity;

import android.content.Intent;
import android.view.View;

import ph.com.calmebex.updater.UpdaterActivity;

/**
 * Button of the mandatory-update screen: opens the updater, where the new version is downloaded
 * and installed.
 */
final class UpdaterLaunchListener implements View.OnClickListener
{
	final PelvetraUpdaterActivity activity;

	UpdaterLaunchListener(PelvetraUpdaterActivity pelvetraupdateractivity)
	{
		activity = pelvetraupdateractivity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.startActivity(new Intent(activity, UpdaterActivity.class));
	}
}
