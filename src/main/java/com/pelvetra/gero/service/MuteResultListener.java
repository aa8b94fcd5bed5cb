package com.pelvetra.gero.service;

import com.pelvetra.gero.db.PacketQueueManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * The server's answer to one MuteIq: a result takes the sent rows off the queue and sends the next
 * batch; an error leaves them queued.
 */
final class MuteResultListener implements PacketListener {
    private final CTMService service;
    private final XMPPConnection connection;
    private final boolean muting;
    private final int count;

    MuteResultListener(CTMService serv, XMPPConnection conn, boolean mute, int rows) {
        this.service = serv;
        this.connection = conn;
        this.muting = mute;
        this.count = rows;
    }

    @Override
    public final void processPacket(Packet packet) {
        connection.removePacketListener(this);
        if (((IQ) packet).getType() == IQ.Type.RESULT) {
            PacketQueueManager.getInstance(service.getApplicationContext()).deleteMutePackets(muting, count);
            service.updateMute(muting);
        }
    }
}
