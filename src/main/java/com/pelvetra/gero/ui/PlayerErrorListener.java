/*
 * Playback error handler that reports every error as unhandled, so MediaPlayer goes on to call its
 * completion listener.
 */
package com.pelvetra.gero.ui;

import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

	final VoiceRecordingFragment owner;

	PlayerErrorListener(VoiceRecordingFragment host) {
		this.owner = host;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

}
