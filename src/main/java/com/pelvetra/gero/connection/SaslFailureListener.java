/*
 * Wraps each SASL failure stanza, together with this listener, in a SaslFailureTask and passes it
 * to the model's submitTask, so the reporting happens in that task rather than in this callback.
 */
package com.pelvetra.gero.connection;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

final class SaslFailureListener implements PacketListener {

    final XmppModel model;
    
    SaslFailureListener(final XmppModel model) {
        this.model = model;
    }

    @Override
    public final void processPacket(final Packet packet) {
        this.model.submitTask(new SaslFailureTask(this, packet));
    }
}
