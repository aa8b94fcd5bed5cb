/*
 * Sets host playback to the given flag and resets the countdown to 32000 ms with a 00:00 label.
 */
package com.pelvetra.gero.ui;

final class RestartRecordingTask implements Runnable {

	final VoiceRecordingFragment owner;
	final boolean restart;

	RestartRecordingTask(VoiceRecordingFragment rf, boolean resetPlay) {
		owner = rf;
		restart = resetPlay;
	}

	@Override
	public final void run() {
		owner.host.setPlaybackEnabled(restart);
		owner.remainingMillis = 32000;
		owner.timerView.setText("00:" + String.format("%02d", 0));
	}
}
