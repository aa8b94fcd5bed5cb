package com.pelvetra.gero.ui;

/**
 * States passed to VoiceRecordingFragment.applyState. Only READY changes the views; the others
 * are only recorded.
 */
final class RecordState {
	static final int IDLE = 0;
	static final int READY = 1;
	static final int RECORDING = 2;
}
