/*
 * Binds roster handling to one XMPP connection: the constructor registers a RosterListener
 * filtered to RosterIQ, which passes pushes and results on to the owner callback.
 */
package com.pelvetra.gero.roster;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;

import com.pelvetra.gero.connection.XmppCallback;

public final class RosterManager
{
  XmppCallback owner;
  public XMPPConnection connection;
  RosterListener listener;
  
  public RosterManager(XmppCallback service, XMPPConnection connection)
  {
    super();
    
    owner = service;
    this.connection = connection;
    listener = new RosterListener(this);
    connection.addPacketListener(listener, new PacketTypeFilter(RosterIQ.class));
  }
}
