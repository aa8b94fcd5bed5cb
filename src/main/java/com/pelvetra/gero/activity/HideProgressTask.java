/*
 * Runnable that closes the static progress dialog when run.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.util.CTMDialog;

final class HideProgressTask implements Runnable
{
	final LoginActivity activity;

	HideProgressTask(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	@Override
	public final void run()
	{
		CTMDialog.dismissProgressDialog();
	}
}
