/*
 * Starts the owning AudioPlayer's current player when preparation finishes and seeks to the offset
 * captured at construction.
 */
package com.pelvetra.gero.model;

import android.media.MediaPlayer;

final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    
	final AudioPlayer owner;
	final int position;

	AudioPreparedListener(AudioPlayer audioPlayer, int position) {
		this.owner = audioPlayer;
		this.position = position;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		owner.player.start();
		owner.player.seekTo(position);
	}

}
