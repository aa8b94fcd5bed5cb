/*
 * Forwards each delivered packet that is a CTMStatus to the owning manager's onStatusListReceived.
 */
package com.pelvetra.gero.xmpp.profile;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CTMStatusPacketListener implements PacketListener
{
    CTMStatusManager manager;
    
    public CTMStatusPacketListener(CTMStatusManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public void processPacket(Packet packet)
    {
        // The type check guards the cast, and any other packet is ignored.
        if(packet instanceof CTMStatus)
        {
            CTMStatus ctmStatus = (CTMStatus) packet;
            manager.onStatusListReceived(ctmStatus);
        }
    }

}
