/*
 * Callbacks a host gives ViewRecipientsFragment for leaving a group, tapping or deleting a
 * recipient, and sending a message.
 */
package com.pelvetra.gero.ui;

public interface ViewRecipientsCallbacks {
    void leaveGroup(String groupId);

    void onRecipientClick(String recipient);

    void onRecipientDelete(String recipient);

    void sendMessage(String groupId, String message);
}
