package com.pelvetra.gero.model;

import android.media.MediaPlayer;

/**
 * {@link MediaPlayer MediaPlayer} event handler for playback completion. Releases
 * resources allocated by the {@link MediaPlayer MediaPlayer}
 * 
 */
final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

	/**
	 * {@link AudioPlayer AudioPlayer} instance associated with this event listener
	 */
	final AudioPlayer player;
	
	/**
	 * Constructor that initializes the associated {@link AudioPlayer AudioPlayer} instance
	 * this event listener will address.
	 */
	PlayerCompletionListener(final AudioPlayer player) {
		this.player = player;
	}
	
	@Override
	public final void onCompletion(final MediaPlayer mp) {
		if (player.player != null) {
			player.player.release();
			player.player = null;
			player.playing = false;
			player.completed = true;
		}
	}
}
