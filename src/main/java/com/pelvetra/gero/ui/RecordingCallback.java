/*
 * Host-side hooks that the voice-recording code calls to save, discard, start and toggle playback.
 */
package com.pelvetra.gero.ui;

public interface RecordingCallback {

	public abstract void saveRecording(String outputPath, long duration);

	public abstract void setPlaybackEnabled(boolean b);

	public abstract void onRecordingStarted();

	public abstract void discardRecording();
}
