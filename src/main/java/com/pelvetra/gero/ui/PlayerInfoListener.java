/*
 * Playback info handler that only logs the what and extra codes and returns false, leaving every
 * info event unhandled.
 */
package com.pelvetra.gero.ui;

import android.media.MediaPlayer;
import android.util.Log;

final class PlayerInfoListener implements MediaPlayer.OnInfoListener {

	private static final String TAG = ".util.vm.ui.RecordingView";

	final VoiceRecordingFragment owner;

	PlayerInfoListener(VoiceRecordingFragment host) {
		this.owner = host;
	}

	@Override
	public final boolean onInfo(MediaPlayer mediarecorder, int what, int extra) {
		Log.d(TAG, "what = " + what);
		Log.d(TAG, "extra = " + extra);
		return false;
	}

}
