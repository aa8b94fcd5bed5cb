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
    	  // Incoming SET pushes go to saveGroupRoster.
    	  manager.owner.saveGroupRoster(RosterIQ);
      }
      else if (RosterIQ.getType() == IQ.Type.RESULT)
      {
        // A result carrying rejected or denied items goes to removeRoster, a plain result to saveRoster.
        // Other IQ types are ignored.
        if ((RosterIQ.hasRejectedItems()) || (RosterIQ.deniedItems != null))
        {
        	manager.owner.removeRoster(RosterIQ);
        } else {
        	manager.owner.saveRoster(RosterIQ);
        }
      }
    }
  }
}
