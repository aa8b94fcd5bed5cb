/*
 * Runs once a recording ends. A saved file over 2048 bytes goes to the host with its duration in
 * whole seconds, and a smaller or missing file disables playback. In both cases the countdown is
 * then reset.
 */
package com.pelvetra.gero.ui;

import android.util.Log;

import java.io.File;

final class FinishRecordingTask implements Runnable {

	private static final String TAG = ".util.vm.ui.RecordingView";

	final VoiceRecordingFragment owner;
	final String filePath;

	FinishRecordingTask(VoiceRecordingFragment host, String path) {
		this.owner = host;
		this.filePath = path;
	}

	@Override
	public final void run() {

		// confirm that the file was saved
		File outFile = new File(filePath);
		if (outFile.exists() && outFile.length() > 2048) {

			Log.d(TAG, "timer = " + (owner.remainingMillis / 1000));

			Log.d(TAG, "finalDuration = " + (owner.finalDuration / 1000));

			owner.host.saveRecording(filePath, owner.finalDuration / 1000);

		} else {
			owner.host.setPlaybackEnabled(false);
		}

		// we need to reset the remaining time back to the MAX
		owner.remainingMillis = 32000;
		// Elapsed seconds are max minus remaining, so a progress max of 32000 shows 00:00.
		owner.timerView.setText("00:"
				+ String.format("%02d", (owner.progressBar.getMax() - owner.remainingMillis) / 1000));
	}
}
