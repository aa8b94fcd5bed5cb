package com.pelvetra.gero.ui;

/**
 * Redraws the credits list after CreditsResponseHandler has refilled it, running on the UI thread.
 */
final class NotifyCreditsRunnable implements Runnable {
	
	final CreditsResponseHandler handler;
	
	NotifyCreditsRunnable(CreditsResponseHandler paramCreditsResponseHandler)
	{
		this.handler = paramCreditsResponseHandler;
	}

	@Override
	public final void run() {
			handler.fragment.creditsAdapter.notifyDataSetChanged();
	}

}
