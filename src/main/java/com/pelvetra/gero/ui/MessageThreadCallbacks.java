/*
 * Operations the message thread screen asks its host to carry out: sending texts, scheduled texts,
 * attachments and media, removing or re-sending messages, showing contact info, and loading newer
 * or older messages. The thread's click listeners, dialogs and runnables reach the host only
 * through these methods.
 */
package com.pelvetra.gero.ui;

import com.pelvetra.gero.model.MessageRecord;

public interface MessageThreadCallbacks {
	public abstract void sendMessage(String recipient, MessageRecord record, String messageId);
	public abstract void sendText(String recipient, String message);
	public abstract void sendAt(String recipient, String message, long sendAt);
	public abstract void sendAttachment(String recipient, String messageId, String partFile);
	public abstract void sendMedia(String recipient, String attachment, String partFile, final int mediaType, long duration);
	public abstract void deleteMessage(String messageId);
	public abstract void deleteMessageAt(String recipient, String messageId);
	public abstract void resendMessage(String recipient, String messageId);
	public abstract void retryMessage(String recipient, String messageId);
	public abstract void sendMessages();
	public abstract void showContactInfo();
	public abstract void loadLatest();
	public abstract void loadOlder();
}
