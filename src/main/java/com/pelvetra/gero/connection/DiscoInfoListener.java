/*
 * Once the server answers the session request, sends a service discovery info query to the
 * account's domain. The packet-type check repeats the Session filter that ConnectTask registers
 * this listener with, and a lost connection while sending is only printed.
 */
package com.pelvetra.gero.connection;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Session;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;

final class DiscoInfoListener implements PacketListener {
    
    final XmppModel model;

    DiscoInfoListener(final XmppModel model) {
        this.model = model;
    }

    @Override
    public final void processPacket(final Packet packet) {
        if(packet instanceof Session){
        final DiscoverInfo session = new DiscoverInfo();
        session.setType(Type.GET);
        session.setTo(this.model.domain);
        try {
            this.model.connection.sendPacket(session);
        } catch (final NotConnectedException e) {
            e.printStackTrace();
        }
        }
    }
}
