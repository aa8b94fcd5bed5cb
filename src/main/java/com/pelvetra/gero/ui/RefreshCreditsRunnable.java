package com.pelvetra.gero.ui;

/**
 * Redraws the credits list right after CreditsResponseHandler clears it, before the balances are
 * added again.
 */
final class RefreshCreditsRunnable implements Runnable {

	final CreditsResponseHandler handler;
	
	RefreshCreditsRunnable(CreditsResponseHandler paramCreditsResponseHandler)
	{
		this.handler = paramCreditsResponseHandler;
	}

	@Override
	public final void run() {
		handler.fragment.creditsAdapter.notifyDataSetChanged();
	}

}
