package com.pelvetra.gero.roster;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public final class RosterListener
  implements PacketListener
{
	RosterManager manager;
  
  public RosterListener(RosterManager m)
  {
    super();
    
    manager = m;
  }
  
  public final void processPacket(Packet packet)
  {
    if ((packet instanceof RosterIQ))
    {
      RosterIQ RosterIQ = (RosterIQ)packet;
      if (RosterIQ.getType() == IQ.Type.SET)
      {
    	  // Incoming SET pushes are answered through sendSettingsAck.
    	  manager.owner.sendSettingsAck(RosterIQ);
      }
      else if (RosterIQ.getType() == IQ.Type.RESULT)
      {
        // A result carrying rejected or denied items removes the handler. A plain result adds it.
        // Other IQ types are ignored.
        if ((RosterIQ.hasRejectedItems()) || (RosterIQ.deniedItems != null))
        {
        	manager.owner.removeChatHandler(RosterIQ);
        } else {
        	manager.owner.addChatHandler(RosterIQ);
        }
      }
    }
  }
}
