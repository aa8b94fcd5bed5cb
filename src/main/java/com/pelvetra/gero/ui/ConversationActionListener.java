package com.pelvetra.gero.ui;

/**
 * Host of ConversationsFragment: the activity it is attached to must implement this.
 */
public interface ConversationActionListener {
	/**
	 * threadType is the row's thread_type as stored: p2p, broadcast or group.
	 */
	public void onThreadSelected(String threadId, String threadType);

	public void onRefreshConversations();

	public void onComposeMessage();

	public void onStartGroup();

	public void onDeleteThread(String threadId, boolean isGroup);
}
