/*
 * Starts playback as soon as the MediaPlayer it is registered on finishes preparing.
 */
package com.pelvetra.gero.ui;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

	final VoiceRecordingFragment owner;

	PlayerPreparedListener(VoiceRecordingFragment host) {
		this.owner = host;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		mp.start();
	}

}
