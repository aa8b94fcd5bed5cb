package com.pelvetra.gero.model;

import android.media.MediaPlayer;

/**
 * {@link MediaPlayer MediaPlayer} event handler for preparing audio for playback
 * 
 */
final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

	/**
	 * {@link AudioPlayer AudioPlayer} instance associated with this event listener
	 */
	final AudioPlayer player;
	
	/**
	 * Seek position where playback will start
	 */
	private final int seekPosition;
	
	/**
	 * Constructor that initializes the associated {@link AudioPlayer AudioPlayer} instance
	 * that this event listener will address and its seek position.
	 */
	PlayerPreparedListener(final AudioPlayer player, final int seekPosition) {
		this.player = player;
		this.seekPosition = seekPosition;
	}
	
	/**
	 * Starts playback of the {@link AudioPlayer AudioPlayer} instance and seeks to a millisecond position
	 */
	@Override
	public final void onPrepared(final MediaPlayer mp) {
		player.player.start();
		player.player.seekTo(seekPosition);
	}
}
