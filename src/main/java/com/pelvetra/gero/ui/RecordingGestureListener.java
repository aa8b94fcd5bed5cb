/*
 * Starts and stops voice recordings from gestures on the record button, with touch events fed in
 * by RecordingTouchListener. A brief press starts Hold mode and a double tap starts Comfy mode;
 * either acts only while the mode is Unknown, then resets the timer and progress bar, starts a
 * RecordingCountDownTimer and plays the start sound. Hold mode ends when the finger lifts, in
 * RecordingTouchListener, while Comfy mode ends on a later confirmed single tap here.
 */
package com.pelvetra.gero.ui;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.CTMDialog;

final class RecordingGestureListener extends GestureDetector.SimpleOnGestureListener {
	RecordingGestureListener(RecordingTouchListener recordingTouchListener) {
		touchListener = recordingTouchListener;
	}

	private final RecordingTouchListener touchListener;

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		// Only an idle recorder reacts, so a double tap during a recording does not start a second
		// one.
		if(touchListener.fragment.recordingMode == RecordMode.Unknown) {
			touchListener.fragment.recordButton.setPressed(true);
			touchListener.fragment.recordingMode = RecordMode.Comfy;

			touchListener.fragment.trackEvent(TrackingConstants.vmSendDoubleTapEvent, touchListener.fragment.getString(R.string.record));
			// The handler is created here on the UI thread, where gesture callbacks run, and is
			// then shared through the fragment.
			if(touchListener.fragment.handler == null) {
				touchListener.fragment.handler = new Handler();
			}

			// Check that the SD card is available for recording.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Any earlier timer is cancelled so that it stops updating the fragment.
				if(touchListener.fragment.countDownTimer != null) touchListener.fragment.countDownTimer.cancel();

				touchListener.fragment.progressBar.setVisibility(View.VISIBLE);

				touchListener.fragment.remainingMillis = 32*1000;
				touchListener.fragment.timerView.setText("00:" + String.format("%02d", 0));
				// The bar's max has to be set before the timer starts, since each tick derives
				// elapsed time from it.
				touchListener.fragment.progressBar.setMax(32*1000);
				touchListener.fragment.countDownTimer = new RecordingCountDownTimer(touchListener.fragment, 32*1000).start();

				// Only the start sound is played here; the three listeners on it are given the
				// fragment.
				MediaPlayer mp = MediaPlayer.create(touchListener.fragment.getActivity(), R.raw.vm_record_start);
				Log.d(".util.vm.ui.RecordingView", "mp = " + mp);
				mp.setOnInfoListener(new PlayerInfoListener(touchListener.fragment));
				mp.setOnErrorListener(new PlayerErrorListener(touchListener.fragment));
				mp.setOnCompletionListener(new PlaybackCompletionListener(touchListener.fragment));

				touchListener.fragment.trackEvent(TrackingConstants.recordEvent, TrackingConstants.recordEvent);

				try {
					mp.start();
				} catch(IllegalStateException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else { 
				// Without mounted external storage no timer starts, and confirming the error
				// dialog resets the recorder through RecordingDiscardListener.
				CTMDialog.replaceDialog(touchListener.fragment.getActivity(), touchListener.fragment.getActivity().getString(R.string.err_recording_sdcard),
						new RecordingDiscardListener(touchListener.fragment));
			}

		}

		// SimpleOnGestureListener returns false here, so the double tap is reported as not
		// consumed.
		return super.onDoubleTap(event);
	}

	@Override
	public final void onLongPress(MotionEvent event) {
		super.onLongPress(event);

	}

	@Override
	public final void onShowPress(MotionEvent event) {
		// onShowPress fires when a press is held briefly without moving, which marks the start of
		// Hold mode.
		if(touchListener.fragment.recordingMode == RecordMode.Unknown) {
			touchListener.fragment.recordButton.setPressed(true);
			touchListener.fragment.trackEvent(TrackingConstants.vmSendPressEvent, touchListener.fragment.getString(R.string.record));
			touchListener.fragment.recordingMode = RecordMode.Hold;

			if(touchListener.fragment.handler == null) {
				touchListener.fragment.handler = new Handler();
			}

			// Check that the SD card is available for recording.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if(touchListener.fragment.countDownTimer != null) {
					touchListener.fragment.countDownTimer.cancel();
				}
				touchListener.fragment.progressBar.setVisibility(View.VISIBLE);

				touchListener.fragment.remainingMillis = 32*1000;
				touchListener.fragment.timerView.setText("00:" + String.format("%02d", 0));
				touchListener.fragment.progressBar.setMax(32*1000);
				touchListener.fragment.countDownTimer = new RecordingCountDownTimer(touchListener.fragment, 32*1000).start();

				MediaPlayer mp = MediaPlayer.create(touchListener.fragment.getActivity(), R.raw.vm_record_start);
				Log.d(".util.vm.ui.RecordingView", "mp = " + mp);
				mp.setOnInfoListener(new PlayerInfoListener(touchListener.fragment));
				mp.setOnErrorListener(new PlayerErrorListener(touchListener.fragment));
				mp.setOnCompletionListener(new PlaybackCompletionListener(touchListener.fragment));

				touchListener.fragment.trackEvent(TrackingConstants.recordEvent, TrackingConstants.recordEvent);

				try {
					mp.start();
				} catch(IllegalStateException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else { 
				CTMDialog.replaceDialog(touchListener.fragment.getActivity(), touchListener.fragment.getActivity().getString(R.string.err_recording_sdcard),
						new RecordingDiscardListener(touchListener.fragment));
			}

		}

		super.onShowPress(event);
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		// A confirmed single tap is one the detector has ruled out as the first half of a double
		// tap; it ends only a Comfy recording, with the button disabled while the recording is
		// stopped, submitted and reset.
		if(touchListener.fragment.recordingMode == RecordMode.Comfy) {
			touchListener.fragment.recordButton.setPressed(false);
			touchListener.fragment.recordButton.setEnabled(false);

			touchListener.fragment.stopRecording();
			touchListener.fragment.submitRecording();
			touchListener.fragment.resetRecording(false);

			touchListener.fragment.recordButton.setEnabled(true);

			touchListener.fragment.recordingMode = RecordMode.Unknown;
		}

		return super.onSingleTapConfirmed(event);
	}

}
