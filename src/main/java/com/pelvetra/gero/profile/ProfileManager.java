/*
 * Ties profile handling to one XMPP connection: the constructor registers a ProfileListener
 * filtered to ProfileIQ, so profile stanzas received from then on reach handler.saveProfile.
 */
package com.pelvetra.gero.profile;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;

import com.pelvetra.gero.connection.XmppCallback;

public final class ProfileManager
{
  public XMPPConnection connection;
  XmppCallback handler;
  ProfileListener listener;
  
  public ProfileManager(XmppCallback h, XMPPConnection c)
  {
    super();
    
    handler = h;
    connection = c;
    listener = new ProfileListener(this);
    connection.addPacketListener(listener, new PacketTypeFilter(ProfileIQ.class));
  }
}
