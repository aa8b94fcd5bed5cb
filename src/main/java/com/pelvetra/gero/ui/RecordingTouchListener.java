/*
 * Routes raw touches on the record button: it keeps the button's pressed look in step with the
 * finger, ends a Hold recording when the finger lifts, and forwards the other events to a
 * GestureDetector backed by RecordingGestureListener.
 */
package com.pelvetra.gero.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class RecordingTouchListener implements View.OnTouchListener {
	RecordingTouchListener(VoiceRecordingFragment voiceRecordingFragment) {
		fragment = voiceRecordingFragment;
		gestureDetector = new GestureDetector(fragment.getActivity(), new RecordingGestureListener(this));
	}

	final VoiceRecordingFragment fragment;
	private GestureDetector gestureDetector;

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.d(".util.vm.ui.RecordingView", "mode = " + fragment.recordingMode);
			// A Hold recording returns here before the detector sees the lift, so no tap gesture
			// follows from it.
			if(fragment.recordingMode == RecordMode.Hold) {
				fragment.recordingMode = RecordMode.Unknown;

				fragment.recordButton.setEnabled(false);

				fragment.stopRecording();
				fragment.submitRecording();
				fragment.resetRecording(false);

				fragment.recordButton.setEnabled(true);
				fragment.recordButton.setPressed(false);

				return true;
			} else if(fragment.recordingMode == RecordMode.Unknown) {
				fragment.recordButton.setPressed(false);
			}

		} else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			fragment.recordButton.setPressed(true);
		}

		gestureDetector.onTouchEvent(event);
		// Returning true for ACTION_DOWN is what keeps the later events of the same touch coming
		// to this listener.
		return true;
	}

}
