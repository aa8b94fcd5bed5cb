/*
 * Handles the reply to a sync request from MainActivity. After a successful sync it calls
 * DisconnectTask.run() directly on the calling thread and then has MainActivity prepare logout.
 * Only the first failure posts NetworkErrorRunnable with the throwable.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.service.DisconnectTask;

final class SyncResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final MainActivity activity;

	private boolean failureReported;

	SyncResponseHandler(MainActivity mainactivity) {
		failureReported = false;
		activity = mainactivity;
	}

	public final void onSuccess(int i, String s) {
		super.onSuccess(i, s);
		new DisconnectTask(activity.ctmService).run();

		activity.prepareLogOut();
	}

	public final void onFailure(Throwable throwable, String content) {
		if (!failureReported) {
			failureReported = true;
			activity.runOnUiThread(new NetworkErrorRunnable(this, throwable));
		}
	}
}
