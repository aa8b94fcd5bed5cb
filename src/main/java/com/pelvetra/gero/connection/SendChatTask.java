/*
 * Builds and sends one chat message on the send executor. The recipient is the destination joined
 * to the model's domain, and the body is HTML-encoded. Nickname, group and archive extensions are
 * added as requested, along with a delivery receipt request. The message is tracked in pendingSent
 * before sending. If sending fails, this message is reported FAILED, the session is torn down with
 * every other pending message also reported FAILED, and DISCONNECTED is reported.
 */
package com.pelvetra.gero.connection;

import android.text.TextUtils;

import com.pelvetra.gero.archive.ArchivedExtension;
import com.pelvetra.gero.g.groupchat.GroupMessageExtension;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.nick.packet.Nick;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

import java.util.Map;

final class SendChatTask implements Runnable {

	final XmppModel owner;
	final String packetId;
	final String to;
	final String body;
	final String nickname;
	final boolean isGroup;
	final boolean isArchived;
	/**
	 * Copied into the archived extension's timestamp when isArchived is set.
	 */
	final long archiveTimestamp;
	
	SendChatTask(XmppModel own, String chatId, String destination, String message, String screenName, boolean group, boolean archive, long timeMillis) {
		
		owner = own;
		packetId = chatId;
		to = destination;
		body = message;
		nickname = screenName;
		isGroup = group;
		isArchived = archive;
		archiveTimestamp = timeMillis;
	}

	@Override
	public final void run() {

        final Message msg = new Message();
        msg.setPacketID(packetId);
        msg.setType(Message.Type.chat);
        // For destination D and domain S, the recipient becomes D@S.
        msg.setTo(new StringBuilder().append(to).append("@")
                .append(owner.domain).toString());
        
        // the body is HTML-encoded before sending
        msg.setBody(TextUtils.htmlEncode(body));

        if(nickname != null) {

            Nick nick = new Nick(nickname);
            msg.addExtension(nick);
        }
        if(isGroup) {

            GroupMessageExtension gme = new GroupMessageExtension();
            // For group messages the destination also serves as the group id.
            gme.groupId = to;

            msg.addExtension(gme);
        }
        if(isArchived) {

            ArchivedExtension archived = new ArchivedExtension();
            // The archive id is the packet id itself.
            archived.id = packetId;
            archived.timestamp = archiveTimestamp;
            
            msg.addExtension(archived);
        }

        // Marks the message as requesting a delivery receipt from the recipient.
        DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
        // Tracked in pendingSent before sending, so the server's ack, which can come back at once,
        // finds it; entries still pending are reported as FAILED on teardown.
        owner.pendingSent.put(msg.getPacketID(),
                new PendingMessage(owner, msg));
        try {

			owner.connection.sendPacket(msg);
		} catch (IllegalStateException | SmackException.NotConnectedException e) {

			int messageType = MessageType.FAILED;

			// The failing message is reported first, so the loop below skips its packet id to
			// avoid reporting it twice.
			owner.reportMessage(messageType, msg);

			// The same teardown as the connection-close path, run here after a failed send.
			if (owner.connection != null) {

				owner.pollFuture.cancel(true);

				owner.active = false;
				owner.ready = false;

				try {

					if (owner.pendingSent != null) {

						for (Map.Entry<String, PendingMessage> pendingSend : owner.pendingSent.entrySet()) {

							if (msg.getPacketID().equals(pendingSend.getKey())) {
								continue;
							}
							PendingMessage val = pendingSend.getValue();
							owner.reportMessage(messageType, val.message);
						}
						PendingPacketMap sentMap = owner.pendingSent;
						sentMap.clear();
					}
					if (owner.pendingIncoming != null) {

						for (Map.Entry<String, PendingMessage> pendingIncoming : owner.pendingIncoming
								.entrySet()) {

							PendingMessage val = pendingIncoming
									.getValue();
							owner.reportMessage(messageType, val.message);
						}
						PendingPacketMap incomingMap = owner.pendingIncoming;
						incomingMap.clear();
					}

					owner.keepAliveFuture.cancel(true);
					owner.scheduler.shutdownNow();

				} catch (Exception e1) {
				}

				try {

					owner.connection.removePacketListener(owner.bindListener);
					owner.connection.removePacketListener(owner.packetHandler);
				} catch (Exception e1) {
				}

				try {

					owner.connection.removePacketListener(owner.messageListener);
					owner.connection.removePacketListener(owner.errorListener);
					owner.connection.removePacketListener(owner.receiptListener);
				} catch (Exception e1) {
				}

				try {
					owner.connection.removeConnectionListener(owner.connectionListener);
				} catch (Exception e1) {
				} finally {

					owner.connection = null;
					owner.state = ConnectionState.DISCONNECTED;
				}
			}

			// Reported whether or not teardown ran, since the connection may already have been
			// null.
			owner.state = ConnectionState.DISCONNECTED;
			owner.callback.notifyCode(ErrorCode.DISCONNECTED);

		}
    }

	
}
