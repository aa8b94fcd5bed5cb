package com.pelvetra.gero.adapter;

/**
 * Told by a selectable ConversationAdapter when a row's checkbox changes.
 */
public interface ThreadSelectionListener {
	public void selectThread(String threadId);

	public void deselectThread(String threadId);
}
