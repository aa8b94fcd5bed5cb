package com.pelvetra.gero.adapter;

/**
 * What VoiceMessageAdapter reports from its rows: checkbox changes and voice play and download
 * requests.
 */
public interface PlaybackListener {
	/**
	 * A voice message was checked; filepath is the local path of its audio file.
	 */
	public void onTrackSelected(String mid, String filepath);

	/**
	 * A message other than a voice message was checked.
	 */
	public void onItemChecked(String id);

	/**
	 * The voice message mid has no local file yet; url is where to download it from.
	 */
	public void onTrackDownloadRequested(String mid, String url);

	/**
	 * A message other than a voice message was unchecked.
	 */
	public void onItemUnchecked(String id);

	/**
	 * A voice message was unchecked.
	 */
	public void onTrackStopped(String mid);

	/**
	 * A play button was tapped.
	 */
	public void onStopRequested();
}
