/*
 * Timer task that calls reconnect on the service whenever it reports being disconnected.
 */
package com.pelvetra.gero.service;

import java.util.TimerTask;

final class ConnectionCheckTask extends TimerTask {
	final CTMService service;

	ConnectionCheckTask(CTMService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (!service.isConnected()) {
			service.reconnect();
		}
	}
}
