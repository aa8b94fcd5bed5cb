package com.pelvetra.gero.adapter;

/**
 * What MessageAdapter reports from its rows: checkbox changes (selectable adapters only), voice
 * play and download requests, and resend taps.
 */
public interface MessageActionListener {
	/**
	 * A voice message was checked; text is the local path of its audio file.
	 */
	public void onMessageOpened(String id, String text);

	/**
	 * A message other than a voice message was checked.
	 */
	public void onMessageViewed(String id);

	/**
	 * The voice message id has no local file yet; url is where to download it from.
	 */
	public void onResendRequested(String id, String url);

	/**
	 * A message other than a voice message was unchecked.
	 */
	public void onMessageRead(String id);

	/**
	 * A voice message was unchecked.
	 */
	public void onMessageDelivered(String id);

	/**
	 * A play button was tapped.
	 */
	public void startVoicePlayback();

	/**
	 * The resend button of a failed message was tapped. The values are the row's recipient, body,
	 * msg_id, status, timestamp and message_type.
	 */
	public void sendMessageOfType(String recipient, String body, String id, int status, long timestamp, int messageType);
}
