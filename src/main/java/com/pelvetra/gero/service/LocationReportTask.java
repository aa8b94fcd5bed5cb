/*
 * Timer task that logs a line and then asks the service to report the device location.
 */
package com.pelvetra.gero.service;

import java.util.TimerTask;

final class LocationReportTask extends TimerTask {
	final CTMService service;

	LocationReportTask(CTMService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.logMessage("reporting location");

		service.reportLocation();
	}
}
