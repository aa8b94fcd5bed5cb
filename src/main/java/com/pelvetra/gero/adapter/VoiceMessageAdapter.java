package com.pelvetra.gero.adapter;

import android.content.Context;

import java.util.HashMap;

/**
 * MessageAdapter with checkboxes on every row, for picking messages to delete. Row events go to a
 * PlaybackListener; failed rows offer no resend here.
 */
public final class VoiceMessageAdapter extends MessageAdapter implements MessageActionListener {

	final PlaybackListener listener;

	public VoiceMessageAdapter(Context context, PlaybackListener listener) {
		super(context, true);
		this.listener = listener;
		this.actionListener = this;
	}

	/**
	 * The maps are the saved playback positions and durations, kept as given.
	 */
	public VoiceMessageAdapter(Context context, PlaybackListener listener,
			HashMap playbackPositions, HashMap playbackDurations) {
		super(context, playbackPositions, playbackDurations, true);
		this.listener = listener;
		this.actionListener = this;
	}

	/**
	 * Checked voice messages, keyed by id.
	 */
	public final void setSelectedMap(HashMap selected) {
		setSelectedStates(selected);
	}

	public final HashMap getProgressMap() {
		return playbackPositions;
	}

	public final HashMap getDurationMap() {
		return playbackDurations;
	}

	/**
	 * A voice message finished downloading to file; it plays if it is the one last tapped.
	 */
	public final void addVoiceMessage(String id, String file) {
		stopPlaybackFor(id, file);
	}

	@Override
	public final void onMessageOpened(String id, String text) {
		listener.onTrackSelected(id, text);
	}

	@Override
	public final void onMessageViewed(String id) {
		listener.onItemChecked(id);
	}

	@Override
	public final void onResendRequested(String id, String url) {
		listener.onTrackDownloadRequested(id, url);
	}

	@Override
	public final void onMessageRead(String id) {
		listener.onItemUnchecked(id);
	}

	@Override
	public final void onMessageDelivered(String id) {
		listener.onTrackStopped(id);
	}

	@Override
	public final void startVoicePlayback() {
		listener.onStopRequested();
	}

	@Override
	public final void sendMessageOfType(String recipient, String body, String id, int status, long timestamp, int messageType) {
	}
}
