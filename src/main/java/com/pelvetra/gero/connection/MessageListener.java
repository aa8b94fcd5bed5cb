/*
 * Settles pending messages when a delivery receipt arrives inside an archived message. The
 * receipt's id is matched against the sent map, then the incoming map, and the entry is removed
 * from both. The DELIVERED status then goes either to the voice callback or to notifyMessageIssue.
 */
package com.pelvetra.gero.connection;

import com.pelvetra.gero.archive.ArchivedExtension;
import com.pelvetra.gero.voice.VoiceExtension;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

final class MessageListener implements PacketListener{

    final XmppModel model;
	
	MessageListener(final XmppModel model) {
		this.model = model;
	}
	
	@Override
	public final void processPacket(Packet packet) {
		if (packet instanceof Message) {
			final Message message = (Message) packet;	
			String username = StringUtils.parseName(packet.getFrom());
			// These casts rely on the providers registered in ConnectTask having parsed the two
			// elements.
			DeliveryReceipt pong = (DeliveryReceipt) message.getExtension("received", "urn:xmpp:receipts");
			ArchivedExtension archive = (ArchivedExtension) message.getExtension("archived", "urn:pelvetra:archive:1");
			message.getExtension("groupchat", "urn:pelvetra:groupchat:1");
                        
			PendingMessage pendingMessage;
			// Messages that carry no receipt are ignored by this listener.
			if (pong != null) {
				// The lookup uses the receipt's id, while the status reported below carries this
				// packet's own id.
				pendingMessage = model.pendingSent.get(pong.getId());
				VoiceExtension voice = (VoiceExtension) packet.getExtension("voice", "urn:pelvetra:voice:1");
				if (pendingMessage == null) {
					pendingMessage = model.pendingIncoming.get(pong.getId());
				}

				if (pendingMessage != null) {
					model.pendingSent.remove(pong.getId());
					model.pendingIncoming.remove(pong.getId());
					// Voice messages also report their urls; others go through notifyMessageIssue
					// with the archive id and timestamp. A receipt without the archived extension
					// keeps the packet id and takes the time now, as IncomingMessageListener does.
					String archiveId = archive != null ? archive.id : packet.getPacketID();
					// The fallback time is milliseconds times 1000 plus 999: for example, 1,700 ms
					// gives 1,700,999.
					long timestamp = archive != null ? archive.timestamp : new Date().getTime() * 1000 + 999;
					if (voice != null) {
						model.callback.onVoiceMessageStatus(MessageType.DELIVERED, packet.getPacketID(), archiveId, timestamp,
							voice.url, voice.forwardUrl, StringUtils.parseName(packet.getFrom()));
					} else {
						XmppModel.notifyMessageIssue(model, MessageType.DELIVERED, packet.getPacketID(),
							archiveId, timestamp, username);
						
					}
				}
			}
		}
	}
}
