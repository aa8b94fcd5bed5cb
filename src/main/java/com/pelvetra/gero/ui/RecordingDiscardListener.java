package com.pelvetra.gero.ui;

import android.content.DialogInterface;

/** Reset the recorder when the recording error dialog is confirmed. */
final class RecordingDiscardListener implements DialogInterface.OnClickListener {
	RecordingDiscardListener(VoiceRecordingFragment voiceRecordingFragment) {
		fragment = voiceRecordingFragment;
	}

	private final VoiceRecordingFragment fragment;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Always resets with the timer flag false, whichever dialog button was pressed.
		fragment.resetRecording(false);
	}

}
