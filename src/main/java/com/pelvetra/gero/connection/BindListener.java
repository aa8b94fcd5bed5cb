/*
 * Finishes session setup once the server answers resource binding. It records the bound local
 * name, registers the chat, error and connection-state listeners, builds the IQ managers and fresh
 * pending-message maps, and marks the model CONNECTED. It then checks the server's features for
 * XMPP ping to arm ping-failure handling and schedules the periodic queue flush. It requests the
 * blocklist, enables receipts and carbons, announces available presence, and finally reports the
 * local name and resource through the callback. All of this writes shared fields on the owning
 * XmppModel that the teardown paths later read.
 */
package com.pelvetra.gero.connection;

import android.util.Log;

import com.pelvetra.gero.archive.ArchiveManager;
import com.pelvetra.gero.blocking.BlockingManager;
import com.pelvetra.gero.g.carbons.EnableCarbonsIQ;
import com.pelvetra.gero.g.groupchat.GroupManager;
import com.pelvetra.gero.profile.ProfileManager;
import com.pelvetra.gero.receipts.ReceiptsIQ;
import com.pelvetra.gero.roster.RosterManager;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.ping.PingManager;

final class BindListener implements PacketListener {

	final XmppModel owner;
	
	BindListener(XmppModel own) {
		
		owner = own;
	}

	@Override
	public final void processPacket(Packet arg0) {

    	// The cast assumes only Bind packets reach this listener; any other Packet throws
    	// ClassCastException here.
    	Bind x = (Bind)arg0;
		
		// parseName keeps the part of the JID before '@', so a bound JID of the form
		// name@server/res yields name.
		owner.localName = StringUtils.parseName(x.getJid());
		
        owner.connectionListener = new ConnectionStateListener(owner);
        owner.connection.addConnectionListener(owner.connectionListener);
        
        owner.messageListener = new IncomingMessageListener(owner);
        owner.connection.addPacketListener(owner.messageListener, new MessageTypeFilter(
                Message.Type.chat));
        
        owner.errorListener = new ErrorListener(owner);
        owner.connection.addPacketListener(owner.errorListener, new MessageTypeFilter(
                Message.Type.error));
        
        // Prunes the previous session's maps, if there are any, before they are replaced by the
        // new PendingPacketMap assignments below.
        if (owner.pendingSent != null) {
            owner.pendingSent.removeExpired();
        }
        
        if (owner.pendingIncoming != null) {
            owner.pendingIncoming.removeExpired();
        }

        owner.state = ConnectionState.CONNECTED;

        // The managers are built here, before requestBlocklist below uses presenceSender.
        owner.iqSender = new RosterManager(owner.callback, owner.connection);
        owner.presenceSender = new BlockingManager(owner.callback, owner.connection);
        owner.pubsubSender = new ProfileManager(owner.callback, owner.connection);
        owner.archiveSender = new ArchiveManager(owner.callback, owner.connection);
        owner.groupIqSender = new GroupManager(owner.callback, owner.connection);
        
        // Both maps must exist before QueueFlushTask first runs, since it calls removeExpired on
        // them without a null check.
        owner.pendingSent = new PendingPacketMap(owner);
        owner.pendingIncoming = new PendingPacketMap(owner);

        final ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(owner.connection);
        DiscoverInfo info = null;
        
        // A discovery failure leaves info null, which skips ping setup without stopping the rest
        // of the setup.
        try {
            
            final String serverName= owner.domain;
            info = sdm.discoverInfo(serverName);
            
        } catch (XMPPException e) {
        } catch (SmackException.NoResponseException e) {
				e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
        }

        if (info != null) {

            boolean ping = info
                    .containsFeature("urn:xmpp:ping");
            
            Log.d("SMACK", "ping enabled = " + ping);
            
            // The failure handler ends the session through disconnectAsync on the model.
            if (ping == true) {
            	
                final PingManager pingManager = PingManager.getInstanceFor(owner.connection);

                pingManager.registerPingFailedListener(new PingFailedHandler(this));
            }
        }

        // The first flush runs after 5 seconds, then every 10 seconds; the Future is kept so
        // teardown can cancel it.
        owner.keepAliveFuture = owner.scheduler.scheduleAtFixedRate(new QueueFlushTask(owner), 5000, 10000, TimeUnit.MILLISECONDS);
        owner.presenceSender.requestBlocklist();
        final ReceiptsIQ receiptsIQ = new ReceiptsIQ();
        receiptsIQ.setType(IQ.Type.SET);
        try {

			owner.connection.sendPacket(receiptsIQ);
		} catch (SmackException.NotConnectedException e2) {
			e2.printStackTrace();
		}
        final EnableCarbonsIQ enableCarbonsIQ = new EnableCarbonsIQ();
        enableCarbonsIQ.setType(IQ.Type.SET);
        try {

			owner.connection.sendPacket(enableCarbonsIQ);
		} catch (SmackException.NotConnectedException e1) {
			e1.printStackTrace();
		}

        try {
            // Available presence with no status text and priority 5.
            owner.connection.sendPacket(new org.jivesoftware.smack.packet.Presence(
                    Presence.Type.available, null, 5,
                    org.jivesoftware.smack.packet.Presence.Mode.available));
        } catch (SmackException.NotConnectedException e1) {
			e1.printStackTrace();
		}

        // Signals completion with the bound local name and the model's resource.
        owner.callback.notifyStringPair(owner.localName, owner.resource);
	}

}
