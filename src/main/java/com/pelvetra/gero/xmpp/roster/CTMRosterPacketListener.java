/*
 * Routes each CTMRoster packet to the manager by IQ type. A SET is treated as a server push. A
 * RESULT is a set result when the provider filled either the allowed or the not-allowed list, and
 * otherwise a roster query result; other types and packets are dropped.
 */
package com.pelvetra.gero.xmpp.roster;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class CTMRosterPacketListener implements PacketListener
{
    CTMRosterManager manager;
    
    public CTMRosterPacketListener(CTMRosterManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public void processPacket(Packet packet)
    {
        if(packet instanceof CTMRoster)
        {
            CTMRoster ctmRoster = (CTMRoster) packet;
            
            if(ctmRoster.getType() == IQ.Type.SET)
                manager.onRosterPushReceived(ctmRoster);
            else if(ctmRoster.getType() == IQ.Type.RESULT)
            {
                // Depends on the provider setting these lists only when allowed or not-allowed
                // elements appeared in the query.
                if(ctmRoster.hasAllowedItems() || ctmRoster.hasNotAllowedItems())
                    manager.onRosterSetResultReceived(ctmRoster);
                else
                    manager.onRosterQueryResultReceived(ctmRoster);
            }
        }
    }

}
