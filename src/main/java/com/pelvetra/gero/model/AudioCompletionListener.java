/*
 * Frees an AudioPlayer's finished MediaPlayer, clears the reference and marks playback as stopped
 * and completed; does nothing once the player is already null.
 */
package com.pelvetra.gero.model;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    
	final AudioPlayer owner;

	AudioCompletionListener(AudioPlayer audioPlayer) {
		owner = audioPlayer;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (owner.player != null) {
            owner.player.release();
            owner.player = null;
            owner.playing = false;
            owner.completed = true;
        }
	}

}
