/*
 * Turns incoming chat messages into callback calls. Messages carrying a delivery receipt are
 * ignored. A carbon copy, received or sent, is accepted only from the user's own account and is
 * unwrapped to its forwarded message. The body is HTML-unescaped, and the voice and group
 * extensions choose the target. The result either goes into a data map saved through saveMap,
 * saveGroupInfo or saveGroupMap or, for a sent carbon, goes straight to notifyVoiceMessage or
 * notifyGroupMessage.
 */
package com.pelvetra.gero.connection;

import android.util.Log;

import com.pelvetra.gero.archive.ArchivedExtension;
import com.pelvetra.gero.g.carbons.ForwardedExtension;
import com.pelvetra.gero.g.carbons.ReceivedExtension;
import com.pelvetra.gero.g.carbons.SentExtension;
import com.pelvetra.gero.g.groupchat.GroupMessageExtension;
import com.pelvetra.gero.voice.VoiceExtension;

import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.nick.packet.Nick;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

final class IncomingMessageListener implements PacketListener {

	final XmppModel owner;
	
	IncomingMessageListener(XmppModel own) {
		
		owner = own;
	}

	@Override
	public final void processPacket(Packet arg0) {

		Log.d(".xmpp.XMPPModel", "message packet received~");

    	Message incomingMessage = (Message) arg0;
    	
    	// A message with a receipts "received" extension is skipped entirely.
    	if ((DeliveryReceipt) arg0.getExtension("received", "urn:xmpp:receipts") == null) {

    		ArchivedExtension aExt = null;
    		SentExtension sExt = null;
    		ForwardedExtension fExt = null;

    		// a carbon copy arrives either as a received or as a sent extension in the same namespace
    		try {

    			try {

	    			// Both carbon kinds share this namespace, so the cast tells them apart: a
	    			// ClassCastException means the extension is a SentExtension. sExt stays null
	    			// for received carbons, and that decides the save-versus-notify branch below.
	    			ReceivedExtension rExt =(ReceivedExtension)arg0.getExtension("urn:xmpp:carbons:2");
	    			fExt = (rExt != null) ? rExt.forwarded : null;
	    		} catch(ClassCastException cce) {

	    			sExt = (SentExtension)arg0.getExtension("urn:xmpp:carbons:2");

	    			Log.d(".xmpp.XMPPModel", "sent = " + sExt);

	    			fExt = (sExt != null) ? sExt.forwarded : null;
	    		}
    		} catch(Exception ex) {}

    		// carbon copies are only accepted when delivered by the user's own account
    		if((fExt != null || sExt != null) && !isFromOwnAccount(arg0)) {

    			return;
    		}

    		if(fExt != null) {

    			try {

    				// From here on the forwarded message replaces the outer one, so ids, sender
    				// and extensions come from it; a carbon with no inner message is dropped.
    				incomingMessage = fExt.message;

    				if(incomingMessage == null) return;

    				org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(incomingMessage.getBody());
    				String thisCarbonMessageID  = incomingMessage.getPacketID();
    				String from                 = StringUtils.parseName(incomingMessage.getFrom());
    				String to                   = StringUtils.parseName(incomingMessage.getTo());
    			} catch(Exception ex) {}
    		}

    		VoiceExtension vExt = null;

    		try {

    			vExt = (VoiceExtension) incomingMessage.getExtension("voice", "urn:pelvetra:voice:1");
    		} catch(Exception voiceEx) {}

    		
    		boolean isGroup = false;
    		GroupMessageExtension gExt = null;
    		
    		try {
    			
    			Log.d(".xmpp.XMPPModel", "Group chat carbon");
    			gExt = (GroupMessageExtension) incomingMessage.getExtension("groupchat", "urn:pelvetra:groupchat:1");
    			isGroup = gExt != null;
    		} catch(Exception groupEx) {}
    		
            String command;
            String ignoreGroup;
            if(isGroup) {

            	Log.d(".xmpp.XMPPModel", "tuts ma barreh = " + gExt.body);
                // For group messages the text comes from the group extension and ignoreGroup holds
                // the group id; otherwise the text is the unescaped body and ignoreGroup is the
                // local part of the recipient.
                command = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(gExt.body);
                ignoreGroup = gExt.groupId;
            	
            } else {

	            command = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(incomingMessage
	                    .getBody());
	            ignoreGroup = StringUtils.parseName(incomingMessage
	                    .getTo());
            }
        	
    		// The label lets the voice case leave the block right after saving.
    		include:{
		    	String packetId = incomingMessage.getPacketID();
		    	
		    	String sender = StringUtils.parseName(incomingMessage
		    			.getFrom());
		    	
                Nick nickExt = (Nick) incomingMessage.getExtension(
                        "nick", "http://jabber.org/protocol/nick");
                
                aExt = (ArchivedExtension) incomingMessage.getExtension("archived", "urn:pelvetra:archive:1");
                
                // The archive id wins; otherwise the id of the outer packet as received is used,
                // which for a carbon is the wrapper's id, not the forwarded message's id.
                String resultID = (aExt != null) ? aExt.id : arg0.getPacketID();
                String resultName = (nickExt != null) ? nickExt.getName() : null;
    			
		    	if(sExt == null) {
		    		
				        HashMap data = new HashMap();

        		        // Falls back to the inner message id only when both the archive id and the
        		        // outer id are null.
        		        data.put("key_id", (resultID != null) ? resultID : packetId);
        		        
        		        // A nickname extension replaces the sender's local part as key_from.
        		        data.put("key_from", (resultName != null) ?
        		                resultName : sender);
        		        
			            data.put("key_body", command);
			            data.put("key_timestamp", new Date());
			            
			            if(aExt != null) {
			            	
			            	data.put("key_archive_timestamp", aExt.timestamp);
			            }
			            if (vExt != null) {

							data.put("key_url", vExt.url);
							data.put("key_forward_url", vExt.forwardUrl);
							data.put("key_duration", vExt.duration);
							
								// Voice messages go to saveGroupMap whether or not they are group
								// messages.
								owner.callback.saveGroupMap(data);
								
							break include;
				        }
			            if(gExt != null) {
				            	
            		        data.put("key_group_id", ignoreGroup);
            		        
            		        // Group messages carry the group id and go to saveGroupInfo;
            		        // one-to-one messages go to saveMap.
            		        owner.callback.saveGroupInfo(data);
						} else {

								owner.callback.saveMap(data);
						}
		    	} else {

	        		if(vExt != null) {

						// Sent carbons are reported directly. Without an archive timestamp, the
						// current time in milliseconds is multiplied by 1000 and 999 is added, so
						// 1,500 ms becomes 1,500,999.
						owner.callback.notifyVoiceMessage(ignoreGroup, vExt.url, vExt.forwardUrl, 
								resultID, ((aExt != null) ? aExt.timestamp : ((new Date()).getTime() * 1000 + 999)), vExt.duration);
					} else {

			    		owner.callback.notifyGroupMessage(ignoreGroup, command, 
			    				resultID, ((aExt != null) ? aExt.timestamp : ((new Date()).getTime() * 1000 + 999)), isGroup);
					}
				}
    		}
    	}
	}

	/**
	 * Compares the bare JIDs of the logged-in user and the packet sender, ignoring case and
	 * resource; returns false when either is unknown, including when there is no connection.
	 */
	private boolean isFromOwnAccount(Packet packet) {

		XMPPConnection conn = owner.connection;
		String user = (conn != null) ? conn.getUser() : null;
		String from = packet.getFrom();
		if (user == null || from == null) {
			return false;
		}
		return StringUtils.parseBareAddress(user).equalsIgnoreCase(StringUtils.parseBareAddress(from));
	}

}
