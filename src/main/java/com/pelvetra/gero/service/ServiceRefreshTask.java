/*
 * Resets the service connection first, then resends pending messages.
 */
package com.pelvetra.gero.service;

final class ServiceRefreshTask implements Runnable {
	final CTMServiceReceiver owner;

	ServiceRefreshTask(CTMServiceReceiver receiver) {
		owner = receiver;
	}

	@Override
	public final void run() {
		owner.service.resetConnection();
		owner.service.resendPendingMessages();
	}
}
