/*
 * Sends roster requests and changes over an XMPP connection and relays incoming CTMRoster packets
 * to the application listener. The constructor registers a CTMRosterPacketListener filtered to
 * CTMRoster packets. That listener picks one of the three on... callbacks here, and each forwards
 * to the matching IXMPPListener method. Outgoing work is a GET for a roster query, or a SET
 * carrying one item to add or remove a contact.
 */
package com.pelvetra.gero.xmpp.roster;

import com.pelvetra.gero.xmpp.IXMPPListener;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class CTMRosterManager
{
    IXMPPListener           listener;
    XMPPConnection          connection;
    CTMRosterPacketListener packetListener;
    
    public CTMRosterManager(IXMPPListener listener, XMPPConnection connection)
    {
        this.listener = listener;
        this.connection = connection;
        
        this.packetListener = new CTMRosterPacketListener(this);
        this.connection.addPacketListener(packetListener, new PacketTypeFilter(CTMRoster.class));
    }
    
    public void requestRoster(String version)
    {
        CTMRoster rosterRequest = new CTMRoster();
        rosterRequest.setType(IQ.Type.GET);
        
        // A null version leaves the field unset, which serializes as ver="".
        if(version != null)
            rosterRequest.setVersion(version);
        
        connection.sendPacket(rosterRequest);
    }
    
    public void onRosterPushReceived(CTMRoster ctmRoster)
    {
        listener.onRosterPushReceived(ctmRoster);
    }
    
    public void onRosterSetResultReceived(CTMRoster ctmRoster)
    {
        listener.onRosterSetResultReceived(ctmRoster);
    }
    
    /**
     * A RESULT with neither an allowed nor a not-allowed list lands here and reaches the
     * listener's onRosterReceived.
     */
    public void onRosterQueryResultReceived(CTMRoster ctmRoster)
    {
        listener.onRosterReceived(ctmRoster);
    }
    
    public void setContact(String number, String name, String jid, boolean favorite)
    {
        CTMRoster rosterItem = new CTMRoster();
        
        // The jid argument is not placed on the item, so only name, number and the favorite flag
        // are sent.
        CTMRosterItem item = new CTMRosterItem(name, number, null);
        item.setFavorite(favorite);
        
        rosterItem.addItem(item);
        rosterItem.setType(IQ.Type.SET);
        
        connection.sendPacket(rosterItem);
    }
    
    public void deleteContact(String jid)
    {
        CTMRoster rosterItem = new CTMRoster();
        
        // Only the jid and the remove subscription identify the contact to drop.
        CTMRosterItem item = new CTMRosterItem(null, null, jid);
        item.setSubscriptionType(CTMRosterItem.SubscriptionType.Remove);
        
        rosterItem.addItem(item);
        rosterItem.setType(IQ.Type.SET);
        
        connection.sendPacket(rosterItem);
    }
}
