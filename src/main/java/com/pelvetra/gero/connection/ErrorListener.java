/*
 * Turns an error stanza into notices for the model callback and settles the matching pending
 * message. The error's text, when present, is matched against fixed names; otherwise the error's
 * child extensions are checked in a fixed priority order. Either way, the packet id is then looked
 * up in the sent and incoming pending maps. The message is reported BLOCKED or FAILED, through
 * reportMessage when it was pending and through notifyMessageIssue when it was not.
 */
package com.pelvetra.gero.connection;

import android.util.Log;

import com.pelvetra.gero.archive.ArchivedExtension;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError.Condition;
import org.jivesoftware.smack.util.StringUtils;

final class ErrorListener implements PacketListener{
	
	final XmppModel model;
	ErrorListener(final XmppModel model) {
		this.model = model;
	}
	
	@Override
	public final void processPacket(final Packet packet) {
		try{
			boolean errorDefined = false;
			DefaultPacketExtension manuallyBlocked = null;
			Log.d(".xmpp.XMPPModel", "packet:"+packet.toXML());
			// The username is the local part of the sender's JID, and it is what every callback
			// below receives.
			final String username = StringUtils.parseName(packet.getFrom());
			// A packet without an error makes getError() return null, so these reads throw and the
			// outer catch ends processing with nothing reported.
			final String errorString = packet.getError().getMessage();
			final String conditionString = packet.getError().getCondition();
			final String secondConditionString = packet.getError().getCondition();
			
			try{
				packet.getExtension("groupchat", "urn:pelvetra:groupchat:1");
			}catch(Exception e){

			}

				// Matches on the error text take priority over the error extensions. A
				// resource-constraint condition is left silent. Text that matches nothing reports
				// nothing to the callback, but the message is still failed below.
				if(errorString!=null){
					if(errorString.equals("not-supported")){
						model.callback.onMessageError(BlockNoticeCode.INVALID_RECIPIENT, packet.getPacketID(),username);
					}else if(errorString.equals("blacklisted")){
						model.callback.onMessageError(BlockNoticeCode.BLACKLISTED, packet.getPacketID(),username);
					}else if("resource-constraint".equals(secondConditionString)){
						// resource constraints are not reported
				}
				else if(errorString.equals("jid-malformed")){
					model.callback.onMessageError(BlockNoticeCode.INVALID_RECIPIENT, packet.getPacketID(),username);
				}else if(errorString.equals("item-not-found")){
					model.callback.onMessageError(BlockNoticeCode.RECIPIENT_NOT_FOUND, packet.getPacketID(),username);
				}else if(errorString.equals("service-unavailable")){
					model.callback.onMessageError(BlockNoticeCode.SERVICE_UNAVAILABLE, packet.getPacketID(),username);
				}
			}else{

				final DefaultPacketExtension insufficientCredit  = (DefaultPacketExtension) packet.getError().getExtension("insufficient-credit", "pelvetra:stanza:errors");
				final DefaultPacketExtension itemNotFound =(DefaultPacketExtension)  packet.getError().getExtension("item-not-found", "urn:ietf:params:xml:ns:xmpp-stanzas");
				final DefaultPacketExtension trialConstraint = (DefaultPacketExtension) packet.getError().getExtension("trial-constraint", "urn:vokka:errors");
				final DefaultPacketExtension jidMalformed = (DefaultPacketExtension) packet.getError().getExtension("jid-malformed", "urn:ietf:params:xml:ns:xmpp-stanzas");
				final DefaultPacketExtension temporarilyBlocked = (DefaultPacketExtension) packet.getError().getExtension("temporarily-blocked", "pelvetra:stanza:errors");
				final DefaultPacketExtension automaticallyBlocked = (DefaultPacketExtension) packet.getError().getExtension("automatically-blocked", "pelvetra:stanza:errors");
				manuallyBlocked = (DefaultPacketExtension) packet.getError().getExtension("manually-blocked", "pelvetra:stanza:errors");
				// Extensions are checked in this order and only the first match is reported. An
				// error with both temporarily-blocked and manually-blocked calls onContactBlocked
				// with TEMPORARILY_BLOCKED, yet manuallyBlocked has still been read and alone
				// decides BLOCKED below.
				if(itemNotFound!=null 
						|| Condition.item_not_found.equals(conditionString)){ //subscriber number not found
					model.callback.onMessageError(BlockNoticeCode.RECIPIENT_NOT_FOUND, username, username);
				}
				else if(insufficientCredit!=null){
					// When the failed message carries the archived extension, the error is
					// reported by archive id and timestamp instead of by packet id.
					ArchivedExtension archive = (ArchivedExtension) packet.getExtension("archived", "urn:pelvetra:archive:1");
					if(archive!=null){
						final long timestamp = archive.timestamp;
						model.callback.onArchivedMessageError(BlockNoticeCode.INSUFFICIENT_CREDIT, archive.id, timestamp,username);
					}else{
						model.callback.onMessageError(BlockNoticeCode.INSUFFICIENT_CREDIT, packet.getPacketID(),  username);
					}
				}else if(trialConstraint!=null){
					model.callback.onMessageError(BlockNoticeCode.TRIAL_CONSTRAINT, packet.getPacketID(),username);
				}
				else if(jidMalformed!=null){
					model.callback.onMessageError(BlockNoticeCode.INVALID_RECIPIENT, packet.getPacketID(),username);
				} 

				else if(temporarilyBlocked!=null){
					model.callback.onContactBlocked(BlockNoticeCode.TEMPORARILY_BLOCKED, username);
				}else if(automaticallyBlocked!=null){
					model.callback.onContactBlocked(BlockNoticeCode.AUTOMATICALLY_BLOCKED, username);
				}else if(manuallyBlocked!=null){
					model.callback.onContactBlocked(BlockNoticeCode.MANUALLY_BLOCKED, username);
				}

				// errorDefined is set after the extension checks even when none of them matched.
				errorDefined = true;

			}

			// Sent messages are looked up first, then incoming ones. The id is removed from both
			// maps so that the message is settled once.
			PendingMessage pendingMessage = model.pendingSent.get(packet.getPacketID());
			if (pendingMessage == null) {
				pendingMessage = model.pendingIncoming.get(packet.getPacketID());
			}

			if (pendingMessage != null) {
				model.pendingSent.remove(packet.getPacketID());
				model.pendingIncoming.remove(packet.getPacketID());
				// manuallyBlocked is only assigned in the extension branch, where errorDefined is
				// always true. So the outcome comes down to whether that extension was present:
				// BLOCKED if it was, FAILED otherwise.
				if(errorDefined){
					if(manuallyBlocked!=null){
						model.reportMessage(MessageType.BLOCKED, pendingMessage.message);
					}else{
						model.reportMessage(MessageType.FAILED, pendingMessage.message);
					}
				}else{
					model.reportMessage(MessageType.FAILED, pendingMessage.message);
				}

			} else {
				// Without a pending entry the issue is still announced by packet id, with no
				// archive id and a zero timestamp.
				if(errorDefined){
					if(manuallyBlocked!=null){
						XmppModel.notifyMessageIssue(model, MessageType.BLOCKED, packet.getPacketID(), null, 0, username);
					}else{
						XmppModel.notifyMessageIssue(model, MessageType.FAILED, packet.getPacketID(), null, 0, username);
					}
				}
				else{
					XmppModel.notifyMessageIssue(model, MessageType.FAILED, packet.getPacketID(), null, 0, username);
				}

			}
		}catch(Exception e){
				// Exceptions raised while reading the error, such as a missing error or a
				// ClassCastException from the extension casts, end here with no callback.
				packet.getError();
		}
	}

}
