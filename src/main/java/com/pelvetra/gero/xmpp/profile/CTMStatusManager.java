/*
 * Sends profile-status GET requests over an XMPP connection and relays incoming CTMStatus packets
 * to the application listener. The constructor registers a CTMStatusPacketListener filtered to
 * CTMStatus packets, and that listener calls back onStatusListReceived. Received data therefore
 * flows from the connection to the packet listener, then to this manager, then to the
 * IXMPPListener.
 */
package com.pelvetra.gero.xmpp.profile;

import com.pelvetra.gero.xmpp.IXMPPListener;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class CTMStatusManager
{  
    IXMPPListener           listener;
    XMPPConnection          connection;
    CTMStatusPacketListener packetListener;
    
    public CTMStatusManager(IXMPPListener listener, XMPPConnection connection)
    {
        this.listener = listener;
        this.connection = connection;
        
        this.packetListener = new CTMStatusPacketListener(this);
        // Registration happens in the constructor, so each new manager adds its own listener to
        // the connection.
        this.connection.addPacketListener(packetListener, new PacketTypeFilter(CTMStatus.class));
    }
    
    public void requestStatus(String version)
    {
        CTMStatus status = new CTMStatus();
        status.setType(IQ.Type.GET);
        // The version may be null, in which case the packet carries ver="".
        status.setVersion(version);
        
        connection.sendPacket(status);
    }
    
    public void onStatusListReceived(CTMStatus ctmStatus)
    {
        listener.onStatusListReceived(ctmStatus);
    }
}
