/*
 * Reacts to the end of media playback according to the fragment's recording mode. In Unknown mode
 * it resets the countdown, progress bar and record button, and runs stop, submit and reset on the
 * fragment in that order. In any other mode it starts a new microphone recording into a
 * timestamped .m4a file under the external storage's .ctm folder. Only after a successful start
 * does it inform the host and switch the fragment to RECORDING.
 */
package com.pelvetra.gero.ui;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.pelvetra.gero.model.AudioRecorder;
import com.pelvetra.gero.model.RecorderInfoListener;

import java.io.File;

final class PlaybackCompletionListener implements
		MediaPlayer.OnCompletionListener {

	private static final String TAG = ".util.vm.ui.RecordingView";

	final VoiceRecordingFragment owner;

	PlaybackCompletionListener(VoiceRecordingFragment host) {
		this.owner = host;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "MediaPlayer onCompletion, mode = "
				+ owner.recordingMode);

		if (owner.recordingMode == RecordMode.Unknown) {
			Log.d(TAG,
					"MediaPlayer onCompletion, stopping");

			owner.remainingMillis = 32000;
			owner.timerView.setText("00:"
					+ String.format("%02d", (owner.progressBar.getMax() - owner.remainingMillis) / 1000));
			owner.progressBar.setProgress(0);
			owner.recordButton.setEnabled(false);

			owner.stopRecording();
			owner.submitRecording();
			owner.resetRecording(false);

			owner.recordButton.setEnabled(true);
			owner.countDownTimer = null;
		} else {
			Log.d(TAG, "recording!");

			owner.getActivity();
			// make sure the storage folder exists
			File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ctm/");
			if (!storageDir.exists()) {
				storageDir.mkdir();
			}
			// The current millisecond time names the file, so successive recordings do not
			// overwrite each other unless they start in the same millisecond.
			owner.outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ctm/"
					+ System.currentTimeMillis() + ".m4a";

			owner.recorder = AudioRecorder.getInstance(owner.getActivity(),
					owner.outputPath);
			AudioRecorder audioRecorder = owner.recorder;
			// MediaRecorder needs this order: audio source, then output format, then output file
			// and encoder, then prepare and start.
			audioRecorder.recorder = new MediaRecorder();
			audioRecorder.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			audioRecorder.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			audioRecorder.recorder.setOutputFile(audioRecorder.outputPath);
			audioRecorder.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// At 30000 ms MediaRecorder stops and reports the limit to the info listener set next.
			audioRecorder.recorder.setMaxDuration(30000);
			audioRecorder.recorder.setOnInfoListener(new RecorderInfoListener(audioRecorder));
			try {
				audioRecorder.recorder.prepare();
				audioRecorder.recorder.start();
				audioRecorder.recording = true;
			} catch (Exception e) {
				Log.e(TAG, "recorder prepare/start failed", e);
				audioRecorder.recorder.release();
				return;
			}

			// The host is told and the state becomes RECORDING only when start succeeded.
			owner.host.onRecordingStarted();

			owner.applyState(RecordState.RECORDING);
		}
	}
}
