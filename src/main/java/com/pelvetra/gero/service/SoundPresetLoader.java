/*
 * Registers the eight bundled notification sounds under their display names and makes Pelvetra the
 * default. Only then does it refresh the unread notifications.
 */
package com.pelvetra.gero.service;

import com.pelvetra.gero.R;

final class SoundPresetLoader implements Runnable {
	final CTMService service;

	SoundPresetLoader(CTMService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.loadSound(R.raw.aliens, "Aliens");
		service.loadSound(R.raw.pelvetra, "Pelvetra");
		service.loadSound(R.raw.dunes, "Dunes");
		service.loadSound(R.raw.orchestra, "Orchestra");
		service.loadSound(R.raw.oriental, "Oriental");
		service.loadSound(R.raw.peligro, "Peligro");
		service.loadSound(R.raw.piano, "Piano");
		service.loadSound(R.raw.rain, "Rain");
		// The name given here is one of those loaded above.
		service.setDefaultSound("Pelvetra");

		service.showUnreadNotifications(false);
	}
}
