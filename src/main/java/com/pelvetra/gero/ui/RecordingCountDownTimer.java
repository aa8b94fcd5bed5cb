/*
 * Drives the recording clock for VoiceRecordingFragment at one-second intervals: each tick updates
 * elapsed time, timer text and progress bar, and the finish stops, submits and resets the
 * recording much as lifting the finger does.
 */
package com.pelvetra.gero.ui;

import android.os.CountDownTimer;
import android.util.Log;

final class RecordingCountDownTimer extends CountDownTimer {
	RecordingCountDownTimer(VoiceRecordingFragment voiceRecordingFragment, long millis) {
		super(millis, 1000);
		fragment = voiceRecordingFragment;
	}

	final VoiceRecordingFragment fragment;

	@Override
	public final void onFinish() {
		fragment.finalDuration = fragment.progressBar.getMax() - fragment.remainingMillis;
		// Resetting the remaining time to the full length makes the text below read 00:00.
		fragment.remainingMillis = 32*1000;
		Log.d(".util.vm.ui.RecordingView", "onFinish, finalDuration = " + fragment.finalDuration);
		fragment.timerView.setText("00:" + String.format("%02d", (fragment.progressBar.getMax() - fragment.remainingMillis)/1000));
		fragment.progressBar.setProgress(0);

		fragment.recordButton.setEnabled(false);

		fragment.stopRecording();
		fragment.submitRecording();
		fragment.resetRecording(false);

		fragment.recordButton.setEnabled(true);
		fragment.recordButton.setPressed(false);

		fragment.countDownTimer = null;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Elapsed time is the bar's max minus the time left, so the max must already hold the full
		// length; with max 32000 and 20500 left, elapsed is 11500, shown as 00:11.
		fragment.remainingMillis = (int)millisUntilFinished;
		fragment.finalDuration = fragment.progressBar.getMax() - fragment.remainingMillis;
		Log.d(".util.vm.ui.RecordingView", "onTick, finalDuration = " + fragment.finalDuration);
		fragment.timerView.setText("00:" + String.format("%02d", (fragment.progressBar.getMax() - fragment.remainingMillis)/1000));
		fragment.progressBar.setProgress(fragment.progressBar.getMax() - fragment.remainingMillis);
	}

}
