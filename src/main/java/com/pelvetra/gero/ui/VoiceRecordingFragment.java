package com.pelvetra.gero.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.AudioRecorder;
import com.pelvetra.gero.util.CTMDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;

/**
 * Handles the layout and touch actions for recording voice clips.
 */
public final class VoiceRecordingFragment extends Fragment {
	/** The button the user uses to start recording. */
	ImageButton recordButton;
	/** The locally accessible path where the file will be saved. */
	String outputPath;
	/** Show the amount of time left in the recording. */
	TextView timerView;
	/** Show a progress bar with regard to the maximum recording time. */
	SeekBar progressBar;
	/** As the user taps the record button, determines how we show the recording. */
	RecordMode recordingMode = RecordMode.Unknown;

	/**
	 * 32 seconds. The gesture listener uses the same 32*1000 for the countdown and the progress
	 * bar maximum.
	 */
	private final int maxDuration = 32*1000;
	Tracker analyticsTracker;

	/** Where the actual recording happens. */
	AudioRecorder recorder;
	/** The UI handler which will update UI elements related to recording. */
	Handler handler;
	private TextView descriptionView;
	CountDownTimer countDownTimer;
	/**
	 * Counts down from 32000. finalDuration is the elapsed time: the progress bar maximum minus
	 * this value.
	 */
	int remainingMillis;
	int finalDuration;
	private int lastState;
	RecordingCallback host;

	public static VoiceRecordingFragment newInstance() {
		return new VoiceRecordingFragment();
	}

	/**
	 * Only READY changes the views. Every other state is only recorded in lastState.
	 */
	final void applyState(int newState) {
		lastState = newState;

		switch(newState) {
			// Record button is ready, show the empty progress bar.
			case RecordState.READY:
			{
				if(recordingMode == RecordMode.Comfy) {
					// Prints where the reset came from when a Comfy recording is still marked
					// active.
					Thread.dumpStack();
				}
				recordingMode = RecordMode.Unknown;

				progressBar.setProgress(0);

				progressBar.setVisibility(View.VISIBLE);

				recordButton.setImageResource(R.drawable.btn_vm_record);
				recordButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Stops and throws away the current recording, then resets the recorder.
	 * @param isTimerOff Passed on to the reset.
	 */
	final void discardRecording(boolean isTimerOff) {
		recordingMode = RecordMode.Unknown;
		// Remember the path before the reset clears it.
		String pathToDelete = outputPath;
		// Both branches reset. Only a live recording needs stopping and its timer cancelled first.
		if(recorder != null && recorder.isRecording()) {
			recorder.stop();
			if(countDownTimer != null) {
				countDownTimer.cancel();
			}
			resetRecording(isTimerOff);
		} else {
			resetRecording(isTimerOff);
		}
		// The file is deleted after the reset, through the path saved before resetRecording nulled
		// outputPath.
		if(pathToDelete != null) {
			File file = new File(pathToDelete);
			if(file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Checks whether or not recording mode wants to discard the current recording.
	 * @param dismiss Passed on to the confirmation dialog's listener.
	 * @return True if recording mode wants to discard a pending recording, false otherwise.
	 */
	public final boolean confirmDiscard(boolean dismiss) {
		// If we're recording, confirm first.
		if(recorder != null && recorder.isRecording()) {
			// Returns true at once. The discard itself happens in the dialog's listener, which
			// receives dismiss.
			CTMDialog.showCancelableDialog(getActivity(), getActivity().getString(R.string.prompt_lose_current_recording),
					new RecordingDialogListener(this, dismiss));
			return true;
		}

		return false;
	}

	final void trackEvent(String category, String label) {
		if(analyticsTracker != null) {
			analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, category, label, null).build());
		}
	}

	protected final void stopRecording() {
		Log.d(".util.vm.ui.RecordingView", "setting recording mode from " + recordingMode + " to Unknown 2");
		recordingMode = RecordMode.Unknown;
		Log.d(".util.vm.ui.RecordingView", "recording cdt = " + countDownTimer);
		// The timer is cancelled even when nothing is recording.
		if(countDownTimer != null) {
			Log.d(".util.vm.ui.RecordingView", "cancel recording countdown timer");
			countDownTimer.cancel();
		}
		if(recorder != null && recorder.isRecording()) {
			recorder.stop();
			File file = new File(outputPath);
			if(outputPath == null || !file.exists()) {
				CTMDialog.replaceDialog(getActivity(), getActivity().getString(R.string.err_recording_sdcard), new ResetRecordingClickListener(this));
			} else {
				applyState(RecordState.IDLE);
			}
			// Files over 2048 bytes get the end tone. Anything smaller is deleted.
			if(file.length() > 2*1024) {
				MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.vm_record_end);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				// create() returns an already prepared player, so the prepared callback is run here.
				new PlayerPreparedListener(this).onPrepared(mp);
			} else {
				file.delete();
			}
		}
	}

	protected final void submitRecording() {
		if(recorder != null) {
			String pathToDelete = outputPath;
			Handler h = new Handler();
			// Runs 500 ms later on this thread's looper. The path is captured now because
			// outputPath is cleared below.
			h.postDelayed(new FinishRecordingTask(this, pathToDelete), 500);
			recorder = null;
			applyState(RecordState.IDLE);
			outputPath = null;
		}
	}

	final void resetRecording(boolean isTimerOff) {
		applyState(RecordState.IDLE);
		Handler h = new Handler();
		// The restart runs 500 ms later. Recorder and path are cleared right away, so a stop or
		// discard in between finds nothing to stop.
		h.postDelayed(new RestartRecordingTask(this, isTimerOff), 500);
		recorder = null;
		outputPath = null;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The bar only shows elapsed time. Disabling it keeps the user from dragging it.
		progressBar.setEnabled(false);
		recordButton.setOnTouchListener(new RecordingTouchListener(this));

		analyticsTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the activity does not implement RecordingCallback.
		host = (RecordingCallback)activity;

		analyticsTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recording_layout, container, false);
		recordButton = (ImageButton)view.findViewById(R.id.btn_record);
		timerView = (TextView)view.findViewById(R.id.tv_timer);
		progressBar = (SeekBar)view.findViewById(R.id.recorderSeekBar);
		descriptionView = (TextView)view.findViewById(R.id.tv_description);

		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		// Stops a live recording when the view goes away and deletes its partial file, so it is
		// never sent.
		if(recorder != null && recorder.isRecording()) {
			recorder.stop();
			if(outputPath != null) {
				if(countDownTimer != null) {
					countDownTimer.cancel();
				}
				File file = new File(outputPath);
				if(file.exists()) {
					file.delete();
				}
			}
		}
	}
}
